/*
 * Drives the feeding-reminder home screen: it shows the user header, the last feeding record and a
 * once-per-second countdown toward a target time held in alarmTimeL, and registers an AlarmManager
 * broadcast to AlarmReceiver for that time. The settings dialog (setAlarmData, then saveAlarmData)
 * fixes the target, interval, ringtone and the continue and night switches, and setNextAlarm later
 * steps the target forward by whole intervals, optionally out of the 22:00–08:00 window.
 * startAlarmEvent rings and vibrates for up to about 180 one-second ticks and asks whether to
 * feed, opening a PickerDialog that reports back through saveNurseRecord. Pausing stores the
 * remaining or overdue span and cancels the broadcast, and tapping the feed control again rebuilds
 * the target from that span. Most of this state lives in fields shared by these paths and is
 * mirrored to preferences so that initDatas and onResume can restore it.
 */
package com.ralbetec.babybus.nursingplan.home.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.babaybus.android.fw.helper.DateHelper;
import com.babaybus.android.fw.helper.DeviceHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.LogHelper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.babaybus.android.fw.helper.PreferencesHelper;
import com.babaybus.android.fw.helper.ResourceHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.base.AppFragment;
import com.ralbetec.babybus.nursingplan.bean.NurseData;
import com.ralbetec.babybus.nursingplan.bean.UserInfoData;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.interfaces.DialogClickListener;
import com.ralbetec.babybus.nursingplan.interfaces.SaveNurseInterface;
import com.ralbetec.babybus.nursingplan.receiver.AlarmReceiver;
import com.ralbetec.babybus.nursingplan.user.ui.UserInfoActivity;
import com.ralbetec.babybus.nursingplan.widget.CommonDialog;
import com.ralbetec.babybus.nursingplan.widget.CustomTextView;
import com.ralbetec.babybus.nursingplan.widget.PickerDialog;
import com.ralbetec.babybus.nursingplan.widget.WheelMain;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;

import org.litepal.crud.DataSupport;

/**
 * @Description 喂奶首页fragment
 */
public class NuringFragment extends AppFragment implements View.OnClickListener, SaveNurseInterface {

    //=================TopView初始化=========================
    //头像框
    private FrameLayout fl_head;
    //闹钟添加图标
    private ImageView iv_add_alarm;

    /**
     * Filled from the first stored UserInfoData record in initTopViews; left at their layout
     * defaults when no record exists.
     */
    private CustomTextView tv_user_name;
    private CustomTextView tv_user_info;
    private ImageView iv_head;

    //------------------ 设置闹钟详情布局 -------------------------
    private Dialog alarmDialog;
    /**
     * These dialog views are looked up anew each time setAlarmData builds the settings dialog, so
     * they are null until it has been opened once; onActivityResult checks tv_ring_info for that
     * reason.
     */
    private CustomTextView tv_ring_info;
    private Button bt_alarm_save;
    /**
     * Holds "HH:mm" text that saveAlarmData splits on ':' to build the target time.
     */
    private CustomTextView tv_time_info;
    /**
     * Holds "HH:mm" text that saveAlarmData splits and hands to CommonMethod.getIntervalLong to
     * get the interval in milliseconds.
     */
    private CustomTextView tv_interval_info;
    /**
     * Read only when the settings are saved; the stored values are applied to them when the dialog
     * opens.
     */
    private SwitchButton continueButton;
    private SwitchButton nightAlarmButton;

    //------------------ 轮播日历布局 -------------------------
    private WheelMain wheelMain;
    /**
     * Reassigned on every showHours call; the listener that takes effect is the last one set
     * there.
     */
    private Button bt_time_save;
    //------------------ 应用初始化 -------------------------
    private HomeActivity act;
    //喂奶间隔毫秒值
    private long interval;
    //当前日历
    private Calendar currentCalendar;
    //设置目标日历
    private Calendar alarmCalendar;
    //目标毫秒值
    private long alarmTimeL;
    //目标时间：XX:XX
    private String alarmTimeStr;

    //是否连续循环
    private boolean isContinue;
    //闹钟铃声
    private MediaPlayer mediaPlayer;
    //震动
    private Vibrator vibrator;
    //播放铃声次数
    private int ringCount;
    //喂奶提醒弹窗
    private Dialog dialog;
    //选择喂奶时间日历
    private Dialog pickDialog;
    //用户
    private UserInfoData userInfoData;
    /**
     * When false, setNextAlarm keeps pushing the target forward while it falls between 22:00 and
     * 07:59; when true, night targets are kept.
     */
    private boolean is_night;
    //-------------中间布局按钮省略号---------------
    private TextView tv_pause;
    /**
     * Countdown digits and status text, rewritten each second by handler and reset to dashes by
     * setDefaultTime.
     */
    private CustomTextView tv_hours, tv_minutes, tv_seconds, tv_time_surplus;
    private CustomTextView tv_last_amount, tv_last_way, tv_last_time;
    /**
     * Shares its click action with iv_nurse; its label is switched by setNurseImage.
     */
    private Button bt_add;

    //定时时间到
    private final int TIME_START = 1;
    private ImageView iv_nurse;
    /**
     * True while the countdown is paused; mirrored to preferences under ALARM_RESET and checked by
     * setNurseImage, setNurse and onResume.
     */
    private boolean is_reset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_nursing);
        // The cast requires the hosting activity to be a HomeActivity; act is set before
        // initializationData so anything that runs from there can use it.
        act = (HomeActivity) getActivity();
        initializationData();
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void getParams() {
        super.getParams();
    }

    @Override
    protected void initViews() {
        initTopViews();
        // Must run before initDatas, because setNurseImage writes to bt_add and tv_time_surplus,
        // which are only found here.
        initCenterViews();
        initDatas();
        // Reads the newest NurseData record, so the panel reflects the database as of this moment.
        initLastTimeData();
    }

    /** 顶部布局 */
    private void initTopViews() {
        iv_add_alarm = findView(R.id.iv_add_alarm);
        tv_user_name = findView(R.id.tv_name);
        tv_user_info = findView(R.id.tv_info);
        iv_head = findView(R.id.iv_head);
        iv_nurse = findView(R.id.iv_nurse);
        fl_head = findView(R.id.fl_head);
        //是否夜间免打扰
        is_night = PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_NIGHT);
        // The fragment itself handles these clicks in onClick, keyed by view id.
        fl_head.setOnClickListener(this);
        iv_add_alarm.setOnClickListener(this);
        iv_nurse.setOnClickListener(this);
        //显示用户头像和基本信息
        userInfoData = DataSupport.findFirst(UserInfoData.class);
        if (Helper.isNotNull(userInfoData)) {
            // The birth date is stored as epoch milliseconds; the formatted "yyyy-MM-dd" string is
            // both shown and passed to getConstellation.
            String birth = DateHelper.long2DateString(userInfoData.getBirth(), "yyyy-MM-dd");
            //获得星座
            String constellationStr = CommonMethod.getConstellation(birth);
            // When no constellation is found, only the date is shown, without the three-space
            // separator.
            if (Helper.isNotEmpty(constellationStr)) {
                tv_user_info.setText(birth + "   " + constellationStr);
            } else {
                tv_user_info.setText(birth);
            }
            tv_user_name.setText(userInfoData.getName());
            String userHead = userInfoData.getHead();
            if (Helper.isNotEmpty(userHead)) {
                // The head image is stored as a file path, so it is loaded through a file Uri.
                Uri imagepath = Uri.fromFile(new File(userHead));
                iv_head.setImageURI(imagepath);
            }
        }
    }

    /** 中间布局 */
    private void initCenterViews() {
        bt_add = findView(R.id.bt_add);
        tv_hours = findView(R.id.tv_hours);
        tv_minutes = findView(R.id.tv_minutes);
        tv_seconds = findView(R.id.tv_seconds);
        tv_time_surplus = findView(R.id.tv_time_surplus);
        //上次喂奶详情
        tv_last_amount = findView(R.id.tv_last_amount);
        tv_last_way = findView(R.id.tv_last_way);
        tv_last_time = findView(R.id.tv_last_time);
        tv_pause = findView(R.id.tv_pause);

        // tv_pause is hidden by setDefaultTime and shown again only when a countdown is running.
        bt_add.setOnClickListener(this);
        tv_pause.setOnClickListener(this);
    }

    /**
     * @Description 初始化喂奶闹钟信息
     */
    private void initDatas() {
        //设置当前闹钟数据
        alarmCalendar = Calendar.getInstance();

        //喂奶间隔毫秒值
        interval = PreferencesHelper.getInstance().getLong(AppConstant.ALARM_INTERVAL);

        //提醒时间，毫秒值
        alarmTimeL = PreferencesHelper.getInstance().getLong(AppConstant.ALARM_TIME, 0L);
        //初始化目标日历时间
        alarmCalendar.setTimeInMillis(alarmTimeL);

        //初始化提醒时间
        alarmTimeStr = getAlarmTimeStr();
        //是否已暂停闹钟
        is_reset = PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_RESET);

        // Must follow the read of ALARM_RESET, since the button label and image depend on
        // is_reset.
        setNurseImage();
    }

    /**
     * @Description 设置展示图片
     */
    private void setNurseImage() {
        //显示用定时器还是显示重置定时器
        if (is_reset) {
            // Paused state: the button becomes a reset action and the status text says the alarm
            // is paused; the unpaused branch leaves the status text to the countdown handler.
            bt_add.setText(R.string.tv_reset_alarm);
            iv_nurse.setImageResource(R.drawable.iv_nurse_rest);
            tv_time_surplus.setText("闹钟暂停");
        } else {
            bt_add.setText(R.string.bt_nursing);
            iv_nurse.setImageResource(R.drawable.iv_nurse);
        }
    }

    /** 初始化上次喂奶信息 */
    private void initLastTimeData() {
        //获取最后一次喂奶信息
        NurseData data = DataSupport.findLast(NurseData.class);
        // With no feeding record, only the time line changes; amount and way keep their layout
        // text.
        if (Helper.isNull(data)) {
            tv_last_time.setText(R.string.tv_no_data);
        } else {
            tv_last_amount.setText(data.getND_amount());
            long lastTimeL = data.getND_Time();
            String lastTime = DateHelper.changeTimeStamp("yyyy-MM-dd", lastTimeL);
            // When the record's date matches CommonMethod.getCurrentTime(), only HH:mm is shown;
            // on any other day the month and day are prefixed, e.g. "上次03/14 21:05".
            if (lastTime.equals(CommonMethod.getCurrentTime())) {
                tv_last_time.setText("上次" + DateHelper.changeTimeStamp("HH:mm", lastTimeL));
            } else {
                tv_last_time.setText("上次" + DateHelper.changeTimeStamp("MM/dd HH:mm", lastTimeL));
            }
            // getNurseWay turns the stored way code into a label, using act for resources.
            tv_last_way.setText(CommonMethod.getNurseWay(act, data.getND_way()));
        }
    }


    /**
     * @Description 开始定时器任务
     */
    public void startAlarmEvent() {
        // Ringtone and vibration start on every call, but a new reminder dialog is built only when
        // none is currently held.
        LogHelper.v("startAlarmEvent");
        startRingTone();
        if (Helper.isNull(dialog)) {
            dialog = new CommonDialog(act, "喂奶时间到，是否喂奶?", "我知道", "是的", new DialogClickListener() {

                @Override
                public void confirmClick() {
                    //点击确定，弹出喂奶记录界面
                    if (Helper.isNull(pickDialog)) {
                        //选择喂奶时间，就去弹窗添加详情
                        // 保存后由本页的 saveNurseRecord 刷新上次喂奶信息
                        pickDialog = new PickerDialog(act, R.style.dialog_style, NuringFragment.this);
                    }
                    // After the first confirm, the same PickerDialog instance is reused for later
                    // reminders.
                    pickDialog.show();
                    //重新启动定时器，做新任务
                    setNextAlarm();
                    //铃声停止
                    releaseMedia();
                    //关闭弹窗
                    dismissDialog();
                }

                /** 点击取消 */
                @Override
                public void cancelClick() {
                    //停掉铃声
                    releaseMedia();
                    dismissDialog();
                }
            }, false, false, false, false, 0.8f);

            // A dialog shown over a finishing activity can fail, so showing is skipped in that
            // case.
            if (!act.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Clears the field after dismissing so that the next startAlarmEvent builds a fresh reminder
     * dialog.
     */
    private void dismissDialog() {
        if (Helper.isNotNull(dialog)) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** 停止闹铃铃声 */
    private void releaseMedia() {
        // The vibrator is cancelled only inside this check, so it stops only when a player exists.
        if (Helper.isNotNull(mediaPlayer)) {
            mediaPlayer.release();
            vibrator.cancel();
            mediaPlayer = null;
            LogHelper.v("media release");
        }
    }

    /** 重新设置下个闹钟 */
    public void setNextAlarm() {
        //判断是否循环，如果不是本次使用后需要清除喂奶时间
        if (PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_CONTINUE)) {
            //判断是否下次闹钟应该设置
            currentCalendar = Calendar.getInstance();
            //目标时间每次加一个喂奶间隔，直到时间超过当前时间
            while (interval > 0 && currentCalendar.getTimeInMillis() >= alarmCalendar.getTimeInMillis()) {
                // Moves the target forward by whole intervals until it is strictly later than now.
                // Example: target 10:00, interval 3 h, now 14:30 gives 13:00, then 16:00.
                // A 00:00 interval leaves the target as it is.
                alarmCalendar.setTimeInMillis(alarmCalendar.getTimeInMillis() + interval);
            }
            // The returned Date is discarded; the call only makes the Calendar compute its fields
            // from the new millisecond value before HOUR_OF_DAY is read.
            alarmCalendar.getTime();
            //如果没有开启夜间喂奶开关，必须设置时间
            if (!is_night) {
                //判断，下次提醒时间是否是8点以前或者是22点之后
                while (interval > 0 && (alarmCalendar.get(Calendar.HOUR_OF_DAY) >= 22 || alarmCalendar.get(Calendar.HOUR_OF_DAY) < 8)) {
                    // Example with a 3 h interval and a target of 22:30: 01:30, 04:30 and 07:30
                    // all fall in the window, so the loop ends at 10:30.
                    alarmCalendar.setTimeInMillis(alarmCalendar.getTimeInMillis() + interval);
                }
            }

            // Only the countdown target and the stored time change here; the AlarmManager
            // registration stays as setAlarm last made it.
            alarmTimeL = alarmCalendar.getTimeInMillis();
            alarmTimeStr = getAlarmTimeStr();
            // Persisted so initDatas restores the same target the next time the screen is built.
            PreferencesHelper.getInstance().putLong(AppConstant.ALARM_TIME, alarmTimeL);
        } else {
            //不是循环的，需要将闹钟数据重置
            currentCalendar = Calendar.getInstance();
            //闹钟时间已过
            if (currentCalendar.getTimeInMillis() >= alarmCalendar.getTimeInMillis()) {
                // One-shot mode: the reminder is marked as used up, so onResume shows the empty
                // countdown; a target still in the future is left alone.
                PreferencesHelper.getInstance().putBoolean(AppConstant.ALARM_ALREADY, true);
                //移除闹钟
                handler.removeMessages(TIME_START);
                // Stops the visible countdown together with the removeMessages call above.
                setDefaultTime();
            }
        }
    }

    /** 开启提示铃声和震动 */
    private void startRingTone() {
        // A new player is made on each call and ringCount restarts from zero, so the three-minute
        // limit counts from this start.
        mediaPlayer = new MediaPlayer();
        ringCount = 0;
        vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);

        //震动方案
        long[] pattern = {1000, 2000, 2000, 2000, 1000, 1000, 1000};
        // The pattern waits 1000 ms, then alternates vibrate and pause
        // (2000/2000/2000/1000/1000/1000 ms); repeat index 1 loops from the first vibrate until
        // cancel is called.
        vibrator.vibrate(pattern, 1);
        try {
            // 设置音量大小
            mediaPlayer.setVolume(1.0f, 1.0f);
            // 获取用户指定的的闹钟铃声
            String uriStr = PreferencesHelper.getInstance().getString(AppConstant.ALARM_RINGTONE,
                                                                      RingtoneManager.getDefaultUri(
                                                                              RingtoneManager.TYPE_ALARM)
                                                                              .toString());
            // The saved ringtone Uri is used; when none is saved, the system default alarm sound
            // is the fallback.
            mediaPlayer.setDataSource(act, Uri.parse(uriStr));
            // 设置音源的来自系统的闹铃
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            // prepare() is synchronous, so start() follows immediately on the same thread.
            mediaPlayer.prepare();
            mediaPlayer.start();
            LogHelper.v("media start");
            // Starts the one-second tick chain in mediaPlayerHandler that ends the ringing after
            // the limit.
            mediaPlayerHandler.sendEmptyMessage(1);
        } catch (Exception e) {
            // Any failure in setting up playback releases the player and stops the vibration, so
            // the dialog still appears without sound.
            releaseMedia();
            LogHelper.v("exception");
        }
    }

    /** 播放时长计算 */
    private Handler mediaPlayerHandler = new Handler() {

        // Each message is one second of ringing; after 180 ticks (about three minutes) the sound
        // and vibration stop and the chain is not rescheduled.
        public void handleMessage(android.os.Message msg) {
            //如果次数大于180时（3分钟）
            if (ringCount >= 180) {
                releaseMedia();
                ringCount = 0;
                mediaPlayerHandler.removeMessages(1);
            } else {
                mediaPlayerHandler.sendEmptyMessageDelayed(1, 1000);
                ringCount++;
            }
        }
    };

    /** 定时器，每个1秒刷新显示闹钟的时间 */
    private Handler handler = new Handler() {

        // Each tick reloads alarmCalendar from alarmTimeL, so a target changed elsewhere shows on
        // the next second.
        public void handleMessage(android.os.Message msg) {
            //设置时间
            currentCalendar = Calendar.getInstance();
            alarmCalendar.setTimeInMillis(alarmTimeL);
            //计算实时时间
            long[] times = calculateTimes(alarmCalendar, currentCalendar);
            // calculateTimes returns an absolute difference, so after the target passes the digits
            // count up the overdue time instead of going negative.
            tv_hours.setText(String.format("%02d", times[0]));
            tv_minutes.setText(String.format("%02d", times[1]));
            tv_seconds.setText(String.format("%02d", times[2]));

            // Three states: target still ahead shows remaining time; more than 10000 ms past shows
            // overdue; within the first 10 seconds after the target shows that feeding is due.
            if (alarmCalendar.getTimeInMillis() > currentCalendar.getTimeInMillis()) {
                //大于当前时间，说明距离下次喂奶还有时间
                tv_time_surplus.setText("距离喂奶时间【" + alarmTimeStr + "】剩余");
            } else if (currentCalendar.getTimeInMillis() - alarmCalendar.getTimeInMillis() > 10000) {
                //超过10秒
                tv_time_surplus.setText("距离喂奶时间【" + alarmTimeStr + "】超时");
            } else {
                //说明已经到喂奶的时间
                tv_time_surplus.setText("喂奶时间到了");
            }
            // The handler reschedules itself; the chain stops only where TIME_START messages are
            // removed (onPause, setPauseData, one-shot setNextAlarm).
            handler.sendEmptyMessageDelayed(TIME_START, 1000);
        }

    };

    /**
     * @param alarmCalendar   闹钟日历时间
     * @param currentCalendar 当前时间日历
     * @Description 计算提醒闹钟时间
     */
    private long[] calculateTimes(Calendar alarmCalendar, Calendar currentCalendar) {
        //小时,分钟，秒
        long[] times = new long[3];
        //计算两个时间差（秒）
        long secondAll = Math.abs(alarmCalendar.getTimeInMillis() / AppConstant.MILLISECOND
                - currentCalendar.getTimeInMillis() / AppConstant.MILLISECOND);

        // Both times are truncated to whole units before subtracting; if the constants hold 1000,
        // 3600, 60 and 60, a gap of 3725 s gives 1 h, 2 min and 5 s.
        times[0] = secondAll / AppConstant.HOUR_SECOND;
        times[1] = (secondAll / AppConstant.MINUTE_SECOND) - (times[0] * AppConstant.MINUTE);
        times[2] = secondAll - (times[0] * AppConstant.HOUR_SECOND) - (times[1] * AppConstant.MINUTE_SECOND);
        return times;
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the main layout and from the settings dialog, because both register
        // the fragment as listener.
        switch (v.getId()) {
            // The suggested start is now plus the current interval, split into hour and minute for
            // the picker.
            case R.id.in_time:
                //选择起始时间:当前时间+喂奶间隔
                int hour = Integer.parseInt(
                        DateHelper.long2DateString(System.currentTimeMillis() + interval, "kk"));
                int min = Integer.parseInt(
                        DateHelper.long2DateString(System.currentTimeMillis() + interval, "mm"));
                // The picked value lands in tv_time_info only while the settings dialog is
                // showing.
                showHours(hour, min, tv_time_info);
                break;

            //选择喂奶间隔时间
            case R.id.in_interval:
                // The stored interval is split into hour and minute so the picker opens on the
                // current value.
                int[] intervalInt = CommonMethod.getIntervalInt(interval);
                showHours(intervalInt[0], intervalInt[1], tv_interval_info);
                break;

            //选择铃声
            case R.id.in_ring:
                // The result comes back to onActivityResult under request code 1.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                startActivityForResult(intent, 1);
                break;

            //保存小时，分钟。点击“保存”按钮
            case R.id.bt_alarm_save:
                saveAlarmData();
                break;

            //关闭弹窗
            case R.id.iv_cancel:
                // Uses the overload that only dismisses; the reminder dialog has its own
                // no-argument version.
                dismissDialog(alarmDialog);
                break;

            //点击喂奶
            case R.id.iv_nurse:
            // The image and the button trigger the same feed action.
            case R.id.bt_add:
                setNurse();
                break;

            //点了暂停
            case R.id.tv_pause:
                setPauseData();
                break;

            //进入用户设置页
            case R.id.fl_head:
                //友盟统计，进入用户信息页面
                MobclickAgent.onEvent(act.getApplicationContext(), getString(R.string.wn_user_info));
                Bundle bundle = new Bundle();
                // Opens the user page with a boolean extra "nurse" set to true.
                bundle.putBoolean("nurse", true);
                NavigationHelper.slideActivity(act, UserInfoActivity.class, bundle, false);
                break;

            //添加定时器
            case R.id.iv_add_alarm:
                //友盟统计，进行喂奶设置界面
                MobclickAgent.onEvent(act.getApplicationContext(), getString(R.string.wn_set_alarm));
                // Builds and shows a new settings dialog on each tap.
                setAlarmData();
                break;
        }
    }

    /** 设置暂停数据信息 */
    private void setPauseData() {
        //计算上次设定时间与当前时间相差多少时间
        setDefaultTime();
        //计算是否超时
        boolean isTimeOut = false;
        // currentCalendar comes from the last countdown refresh, so this snapshot reflects the
        // time of that tick.
        if (alarmCalendar.getTimeInMillis() < currentCalendar.getTimeInMillis()) {
            isTimeOut = true;
        }
        is_reset = true;
        //设置是否超时
        PreferencesHelper.getInstance().putBoolean(AppConstant.ALARM_TIMEOUT, isTimeOut);
        // The difference is stored as a positive span either way; ALARM_TIMEOUT records whether it
        // was time left or time overdue.
        long[] times = calculateTimes(alarmCalendar, currentCalendar);
        //设置超时时间
        PreferencesHelper.getInstance().putObject(AppConstant.ALARM_COUNT_TIME, times);
        //暂停闹钟
        PreferencesHelper.getInstance().putBoolean(AppConstant.ALARM_RESET, is_reset);
        setNurseImage();
        // With isCancel true, setAlarm registers the broadcast and then cancels the same
        // PendingIntent, so the net effect is that the pending reminder is removed.
        setAlarm(isContinue,alarmTimeL+50*AppConstant.HOUR_MILLISECOND,true);
        //    --------------------    移除定时器 ----------------------------------
        handler.removeMessages(TIME_START);
    }

    /** 点击喂奶,设置下次闹钟 */
    private void setNurse() {
        // Paused: rebuild the target from the stored span. Running: record a feeding and advance
        // the target.
        if (is_reset) {

            //重设闹钟开关
            is_reset = false;
            // Read before anything else so the stored pause snapshot is interpreted the same way
            // it was written.
            boolean isTimeOut = PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_TIMEOUT);
            setNurseImage();
            PreferencesHelper.getInstance().putBoolean(AppConstant.ALARM_RESET, is_reset);
            //显示省略号
            tv_pause.setVisibility(View.VISIBLE);
            iv_nurse.setBackgroundResource(R.drawable.iv_nurse);

            //取暂停时的倒计数时间
            long[] count_times = (long[]) PreferencesHelper.getInstance()
                    .getObject(AppConstant.ALARM_COUNT_TIME);
            //计算剩余时间
            long countTimeMillis = count_times[0] * AppConstant.HOUR_MILLISECOND
                    + count_times[1] * AppConstant.MINUTE_MILLISECOND
                    + count_times[2] * AppConstant.MILLISECOND;
            //如果暂停时已超时，则从现在起按一次喂奶间隔计时
            if (isTimeOut)
                countTimeMillis = interval;

            //设置好震铃时间
            currentCalendar = Calendar.getInstance();
            // Example: paused with 1 h 20 min left, the new target is now plus 1 h 20 min; if the
            // pause was overdue, it is now plus one interval instead.
            alarmCalendar.setTimeInMillis(currentCalendar.getTimeInMillis() + countTimeMillis);

            alarmTimeL = alarmCalendar.getTimeInMillis();
            alarmTimeStr = getAlarmTimeStr();
            // Persisted so the new target survives a rebuild of the screen.
            PreferencesHelper.getInstance().putLong(AppConstant.ALARM_TIME, alarmTimeL);

            //启动闹钟
            setAlarm(isContinue, alarmTimeL, false);
            // Restarts the countdown that setPauseData stopped.
            handler.sendEmptyMessage(TIME_START);

        } else {
            // A new picker is built each time here; saving in it calls back saveNurseRecord.
            pickDialog = new PickerDialog(act, R.style.dialog_style, this);
            pickDialog.show();
            // Moves the target past the current time in continuous mode, or clears the reminder in
            // one-shot mode once it has passed.
            setNextAlarm();
        }
    }

    /** 获取提醒时间的时间字符串 */
    private String getAlarmTimeStr() {
        // Zero-padded 24-hour form, e.g. 7:05 becomes "07:05".
        return String.format("%02d", alarmCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + String
                .format("%02d", alarmCalendar.get(Calendar.MINUTE));
    }

    /**
     * Reads both switches, builds today's target from tv_time_info, rolls it to tomorrow if
     * already past, stores target and interval, registers the alarm and restarts the countdown in
     * that order.
     */
    private void saveAlarmData() {
        //获取开关状态
        isContinue = continueButton.isChecked();
        PreferencesHelper.getInstance().putBoolean(AppConstant.ALARM_CONTINUE, isContinue);
        is_night = nightAlarmButton.isChecked();
        //获取当前时间
        currentCalendar = Calendar.getInstance();
        //设置目标日历时间，依据为当前日历时间
        alarmTimeStr = tv_time_info.getText().toString();
        String[] alarmTime = alarmTimeStr.split(":");

        // Text without a ':' leaves alarmCalendar at its previous date and time.
        if (alarmTime.length >= 2) {
            alarmCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
            alarmCalendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
            alarmCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
            alarmCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarmTime[0]));
            alarmCalendar.set(Calendar.MINUTE, Integer.parseInt(alarmTime[1]));
        }
        // Forces the Calendar to recompute its time from the fields just set before
        // getTimeInMillis is compared.
        alarmCalendar.getTime();

        //如果当前时间已经超过设定时间，将闹钟设定为第二天
        if (alarmCalendar.getTimeInMillis() <= currentCalendar.getTimeInMillis()) {
            // Example: at 21:00 a chosen 20:30 becomes 20:30 tomorrow; a time equal to now also
            // rolls a day.
            alarmCalendar.setTimeInMillis(alarmCalendar.getTimeInMillis() + AppConstant.DAY_MILLISECOND);
        }

        alarmTimeL = alarmCalendar.getTimeInMillis();
        PreferencesHelper.getInstance().putLong(AppConstant.ALARM_TIME, alarmTimeL);

        //设置调用时间间隔
        final String[] delayTimes = tv_interval_info.getText().toString().split(":");
        //转成毫秒值
        interval = CommonMethod.getIntervalLong(delayTimes);
        //保存喂奶间隔，毫秒值
        PreferencesHelper.getInstance().putLong(AppConstant.ALARM_INTERVAL, interval);

        //启动定时器
        setAlarm(isContinue, alarmCalendar.getTimeInMillis(), false);

        //保存是否夜间免打扰
        PreferencesHelper.getInstance().putBoolean(AppConstant.ALARM_NIGHT, is_night);

        //闹钟不暂停
        is_reset = false;
        PreferencesHelper.getInstance().putBoolean(AppConstant.ALARM_RESET, is_reset);
        // The pause control is shown because a countdown is now running.
        tv_pause.setVisibility(View.VISIBLE);

        //设置喂奶图标。初始化提醒事件，发送定时器
        setNurseImage();
        handler.sendEmptyMessage(TIME_START);

        // The settings dialog closes only after everything is stored and scheduled.
        dismissDialog(alarmDialog);
    }

    /**
     * Dismisses only when showing and does not clear the field; setAlarmData replaces the dialog
     * anyway.
     */
    private void dismissDialog(Dialog dialog) {
        if (Helper.isNotNull(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 日历设置相关
     */
    public void showHours(int hour, int min, final TextView tv_show) {
        // Shows a bottom-anchored hour/minute wheel; confirming writes "HH:mm" into tv_show only
        // while the settings dialog is open, otherwise the click does nothing and the wheel stays.
        final View timepickerview = ResourceHelper.loadLayout(act, R.layout.dialog_timepicker);
        timepickerview.setMinimumWidth(DeviceHelper.getScreenWidth());

        wheelMain = new WheelMain(act, timepickerview);
        // WheelMain reads the screen height from this public field.
        wheelMain.screenheight = DeviceHelper.getScreenHeight();

        wheelMain.showHours(hour, min);

        bt_time_save = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
        bt_time_save.setOnClickListener(this);
        // This local dialog is separate from the reminder dialog field of the same name.
        final Dialog dialog = new Dialog(act, R.style.dialog_style);
        dialog.setContentView(timepickerview);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.timepicker);
        bt_time_save = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
        // Replaces the fragment listener set a few lines above, so the confirm button is handled
        // only here.
        bt_time_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Helper.isNotNull(alarmDialog) && alarmDialog.isShowing()) {
                    tv_show.setText(
                            String.format("%02d", wheelMain.getHours()) + ":" + String.format("%02d",
                                                                                              wheelMain.getMin()));
                    dialog.dismiss();
                }
            }
        });

        ImageView iv_cancel = (ImageView) timepickerview.findViewById(R.id.iv_date_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Helper.isNotNull(dialog) && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * @Description 弹出闹钟设置窗
     */
    private void setAlarmData() {
        // Every call builds a fresh dialog and rebinds the view fields to it.
        final View alarmView = ResourceHelper.loadLayout(act, R.layout.dialog_alarm);
        alarmDialog = new Dialog(act, R.style.dialog_style);
        alarmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alarmDialog.setContentView(alarmView);
        View in_time = alarmView.findViewById(R.id.in_time);
        View in_interval = alarmView.findViewById(R.id.in_interval);
        View in_ring = alarmView.findViewById(R.id.in_ring);
        ImageView iv_cancel = (ImageView) alarmView.findViewById(R.id.iv_cancel);
        bt_alarm_save = (Button) alarmView.findViewById(R.id.bt_alarm_save);
        //定时任务模式
        continueButton = (SwitchButton) alarmView.findViewById(R.id.sb_continue);
        nightAlarmButton = (SwitchButton) alarmView.findViewById(R.id.sb_is_night);

        //设置开关标识
        if (isContinue) {
            // Only turns the switch on; otherwise the layout's initial state is kept.
            continueButton.setChecked(true);
        }

        //设置是否夜间喂奶
        if (PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_NIGHT)) {
            // Uses the stored preference rather than the is_night field.
            nightAlarmButton.setChecked(true);
        }

        bt_alarm_save.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        CustomTextView tv_time_title = (CustomTextView) in_time.findViewById(R.id.tv_left);
        CustomTextView tv_delay_title = (CustomTextView) in_interval.findViewById(R.id.tv_left);
        CustomTextView tv_ring_title = (CustomTextView) in_ring.findViewById(R.id.tv_left);
        tv_ring_info = (CustomTextView) in_ring.findViewById(R.id.tv_right);
        tv_time_info = (CustomTextView) in_time.findViewById(R.id.tv_right);
        tv_interval_info = (CustomTextView) in_interval.findViewById(R.id.tv_right);
        in_ring.setOnClickListener(this);
        in_interval.setOnClickListener(this);
        in_time.setOnClickListener(this);
        tv_time_title.setText(R.string.tv_time_title);
        tv_delay_title.setText(R.string.tv_delay_title);
        tv_ring_title.setText(R.string.tv_ring_title);

        // The interval is shown as two-digit hour and minute, so hours 1 and minutes 30 become
        // "01:30".
        int[] intervalInt = CommonMethod.getIntervalInt(interval);
        //获取喂奶间隔时间
        String intervalStr = String.format("%02d", intervalInt[0]) + ":" + String
                .format("%02d", intervalInt[1]);

        // The suggested start time is now plus the current interval.
        String time = DateFormat.format("kk:mm", (System.currentTimeMillis() + interval))
                .toString();

        String ringtoneStr = PreferencesHelper.getInstance().getString(AppConstant.ALARM_RINGTONE);
        // With no saved ringtone, a fixed default label is shown instead of looking one up.
        if (Helper.isNotEmpty(ringtoneStr)) {
            Uri uri = Uri.parse(ringtoneStr);
            tv_ring_info.setText(RingtoneManager.getRingtone(act, uri).getTitle(act));
        } else {
            tv_ring_info.setText("默认铃声");
        }
        tv_time_info.setText(time);
        tv_interval_info.setText(intervalStr);

        //展示弹窗
        alarmDialog.show();
    }

    /**
     * @param alarmTimeInMillis Time in milliseconds from the epoch for when the alarm should first be triggered.
     * @param isCancel          标记是否完全取消闹钟
     * @Description 设置定时器
     */
    private void setAlarm(boolean isContinue, long alarmTimeInMillis, boolean isCancel) {
        // Both branches use request code 2 with the same intent, so each new registration replaces
        // the previous one for AlarmReceiver.
        Intent intentBroadCast = new Intent();//获取一个Intent实例
        AlarmManager mAlarm = (AlarmManager) act.getApplicationContext().getSystemService(
                Context.ALARM_SERVICE);
        intentBroadCast.setClass(act.getApplicationContext(), AlarmReceiver.class);
        PendingIntent pendIntent;

        // Continuous mode repeats every interval milliseconds from the first trigger time.
        if (isContinue) {
            pendIntent = PendingIntent
                    .getBroadcast(act.getApplicationContext(), 2, intentBroadCast,
                                  PendingIntent.FLAG_UPDATE_CURRENT);
            //设置按喂奶间隔重复的闹钟，通过广播通知AlarmReceiver
            mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, interval, pendIntent);
        } else {
            pendIntent = PendingIntent
                    .getBroadcast(act.getApplicationContext(), 2, intentBroadCast,
                                  PendingIntent.FLAG_UPDATE_CURRENT);
            //如果不是循环，就置闹钟为false
            PreferencesHelper.getInstance().putBoolean(AppConstant.ALARM_ALREADY, false);
            mAlarm.set(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, pendIntent);
        }
        // Cancelling both the PendingIntent and the AlarmManager entry removes the registration
        // just made.
        if (isCancel) {
            pendIntent.cancel();
            mAlarm.cancel(pendIntent);
        }
    }

    @Override
    public void saveNurseRecord() {
        // Called by PickerDialog after a record is saved, so the last-feeding panel is re-read.
        initLastTimeData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick changes anything; a cancelled picker leaves the ring setting as
        // it was.
        if (resultCode == act.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //当前界面可能已销毁
                    if (Helper.isNotNull(tv_ring_info)) {
                        //获取选中的铃声
                        Uri ringTone = data
                                .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        // A null Uri leaves the saved ringtone preference unchanged.
                        if (Helper.isNotNull(ringTone)) {
                            PreferencesHelper.getInstance()
                                    .putString(AppConstant.ALARM_RINGTONE, ringTone.toString());
                        }
                        tv_ring_info.setText(RingtoneManager.getRingtone(act, ringTone).getTitle(act));
                    }
                    break;
            }
        }
    }

    /** 移除handler */
    public void onPause() {
        super.onPause();
        // Stops the once-per-second refresh while the screen is not visible; onResume restarts it.
        handler.removeMessages(TIME_START);
    }

    /** 释放铃声和弹窗 */
    public void onDestroy() {
        super.onDestroy();
        // Stops any ringing and closes the reminder dialog so neither outlives the fragment.
        releaseMedia();
        dismissDialog();
    }


    /** 启动定时器 */
    @Override
    public void onResume() {
        super.onResume();
        // Reloaded here so the continue flag follows changes saved elsewhere.
        isContinue = PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_CONTINUE);
        boolean is_alarm_already = PreferencesHelper.getInstance()
                .getBoolean(AppConstant.ALARM_ALREADY);
        //如果不是循环并且闹钟已结束，或者初始没有设置过闹钟，或者当前已重置闹钟，使用默认设置
        if ((!isContinue && is_alarm_already) || alarmTimeL == 0 || is_reset) {
            // The empty countdown is shown when a one-shot reminder has already fired, when no
            // target was ever saved (alarmTimeL is 0), or while paused.
            setDefaultTime();
        } else {
            // Starts the tick chain; one message is enough because each tick schedules the next.
            handler.sendEmptyMessage(TIME_START);
            tv_pause.setVisibility(View.VISIBLE);
        }
    }

    /** 设置定时器默认样式 */
    private void setDefaultTime() {
        // Only the display changes here; callers that must stop the countdown also remove
        // TIME_START messages.
        tv_hours.setText("-");
        tv_minutes.setText("-");
        tv_seconds.setText("-");
        tv_time_surplus.setText("暂无提醒");
        tv_pause.setVisibility(View.GONE);
    }

}
