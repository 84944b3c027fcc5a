/*
 * Lets the user create a new special day, or edit or delete an existing one, and stores it in the
 * database through LitePal's DataSupport. The extras read in getParams_2 decide the mode: when
 * they carry the update type and a record id, initViews loads that record into the form; otherwise
 * the form starts with defaults. A single onClick handles the screen's own views and the buttons
 * inside the two bottom dialogs. The date dialog writes into tv_date and tv_week, and the repeat
 * dialog writes into repeatMode. saveSpecialData then reads these back to update the record or
 * insert a new one.
 */
package com.ralbetec.babybus.nursingplan.specialday;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.babaybus.android.fw.helper.DateHelper;
import com.babaybus.android.fw.helper.DeviceHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.babaybus.android.fw.helper.ResourceHelper;
import com.babaybus.android.fw.helper.ToastHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.base.AppActionBarActivity;
import com.ralbetec.babybus.nursingplan.bean.SpecialDaysData;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.widget.CustomButton;
import com.ralbetec.babybus.nursingplan.widget.CustomTextView;
import com.ralbetec.babybus.nursingplan.widget.WheelMain;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.interfaces.setCustomView;

import org.litepal.crud.DataSupport;

public class UpdateSpecialDayActivity extends AppActionBarActivity implements View.OnClickListener {

    private EditText et_title;
    private CustomTextView tv_date, tv_week, tv_repeat, tv_title;
    private CustomButton bt_save, bt_delete;

    private RelativeLayout rl_date, rl_repeat;

    private ImageView iv_save, iv_back;

    /**
     * Screen mode read from the extras. Bundle.getInt returns 0 when the key is absent, so any
     * value other than AppConstant.UPDATE_TYPE takes the create path.
     */
    private int special_type;

    private WheelView wheelRepeat;

    private Dialog dialog;

    private Button bt_save_date;
    private Button bt_repeat_save;

    private Dialog repeatDialog;

    /**
     * Repeat codes are stored as-is in SDD_Is_Repeat. They are also positions in
     * R.array.array_repeat, so the array's order must match them.
     */
    private final int NO_REPEAT = 0;
    private final int WEEK_REPEAT = 1;

    private final int MONTH_REPEAT = 2;

    private int repeatMode = NO_REPEAT;

    private WheelMain wheelMain;

    /**
     * -1 means no record id was passed. initViews and the update path in saveSpecialData use it as
     * the id to load or update.
     */
    private int query_id = -1;

    /**
     * Record loaded in initViews. Its repeat value seeds repeatMode so that an untouched edit
     * keeps it.
     */
    private SpecialDaysData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        initializationData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        hideActionBar();
    }

    @Override
    protected void getParams_2() {
        super.getParams_2();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // This must run before initViews, which reads special_type and query_id to choose between
        // loading a record and showing defaults.
        special_type = bundle.getInt(AppConstant.SPECIAL_TYPE);
        if (bundle.containsKey(AppConstant.SPECIAL_DAY_ID)) {
            query_id = bundle.getInt(AppConstant.SPECIAL_DAY_ID);
        }

    }

    @Override
    protected void initViews() {
        et_title = findView(R.id.et_title);
        tv_date = findView(R.id.tv_date);
        tv_week = findView(R.id.tv_week);
        tv_repeat = findView(R.id.tv_repeat);

        bt_save = findView(R.id.bt_save);
        bt_delete = findView(R.id.bt_delete);

        iv_save = findView(R.id.iv_save);
        iv_back = findView(R.id.iv_back);

        tv_title = findView(R.id.tv_title);
        rl_date = findView(R.id.rl_date);
        rl_repeat = findView(R.id.rl_repeat);

        // special_type 2 means editing an existing special day
        if(special_type == AppConstant.UPDATE_TYPE && query_id != -1) {
            // Loading needs both the update type and an id. If either is missing, or no row has
            // that id, the form falls back to the defaults from setTimeRepeatMode.
            data = DataSupport.find(SpecialDaysData.class, query_id);
            if(Helper.isNotNull(data)) {
                et_title.setText(data.getSDD_Name());
                long date = data.getSDD_Timer();
                tv_date.setText(DateHelper.long2DateString(date, "yyyy-MM-dd"));
                tv_week.setText(CommonMethod.getDateWeekDay(date));
                tv_title.setText(R.string.title_update_special);
                tv_repeat.setText(getString(getRepeatMode(data.getSDD_Is_Repeat())));
                bt_delete.setVisibility(View.VISIBLE);
                // Without this, saving an edit that never opened the repeat dialog would write
                // NO_REPEAT over the stored value.
                repeatMode = data.getSDD_Is_Repeat();
            } else {
                setTimeRepeatMode();
            }
        } else {
            setTimeRepeatMode();
        }

        et_title.addTextChangedListener(watcher);
        iv_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        bt_delete.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        tv_repeat.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        rl_date.setOnClickListener(this);
        rl_repeat.setOnClickListener(this);
    }

    /**
     * Defaults for a new entry: no repeat and the current time text. tv_week and repeatMode are
     * left unchanged.
     */
    private void setTimeRepeatMode() {
        tv_repeat.setText(R.string.tv_no_repeat);
        tv_date.setText(CommonMethod.getCurrentTime());
    }

    /**
     * Enables the save icon only while the title is non-empty. bt_save stays active regardless,
     * and saveSpecialData checks the title again.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Helper.isNotEmpty(s)) {
                iv_save.setBackgroundResource(R.drawable.iv_save);
                iv_save.setClickable(true);
            } else {
                iv_save.setBackgroundResource(R.drawable.iv_save_no);
                iv_save.setClickable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void doBack(int keyCode, KeyEvent event) {
        NavigationHelper.finish(this, RESULT_CANCELED, null);
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the activity views and the buttons created inside the date and
        // repeat dialogs. Those dialog buttons register this listener each time their dialog is
        // built.
        switch (v.getId()) {
            case R.id.iv_back:
                NavigationHelper.finish(this, RESULT_CANCELED, null);
                break;
            case R.id.iv_save:
            case R.id.bt_save:
                saveSpecialData();
                break;
            case R.id.rl_date:
            case R.id.tv_date:
                showDateTimePicker();
                break;
            case R.id.rl_repeat:
            case R.id.tv_repeat:
                showRepeatPicker();
                break;
            case R.id.bt_delete:
                // Deletes by query_id and reports RESULT_OK only when at least one row was
                // removed. Otherwise it stays on screen with a toast.
                int deleteCount = DataSupport.delete(SpecialDaysData.class, query_id);
                if(deleteCount > 0) {
                    NavigationHelper.finish(this, RESULT_OK, null);
                } else {
                    ToastHelper.showToast(R.string.hint_delete_failure);
                }
                break;
            case R.id.iv_cancel:
                dismissDialog(repeatDialog);
                break;
            case R.id.bt_save_repeat:
                if(Helper.isNotNull(repeatDialog) && repeatDialog.isShowing()) {
                    repeatDialog.dismiss();
                }
                // The wheel position becomes the repeat code directly. For example, position 1
                // gives WEEK_REPEAT and the "week repeat" label, and position 3 gives the year
                // label through getRepeatMode's fallback.
                repeatMode = wheelRepeat.getCurrentItem();
                tv_repeat.setText(getString(getRepeatMode(repeatMode)));
                break;
            case R.id.btn_datetime_sure:
                // The year, month and day are joined with "-" without zero padding. The text is
                // then parsed back with "yyyy-MM-dd" so the weekday can be formatted with the "E"
                // pattern.
                tv_date.setText(new StringBuilder(String.valueOf(wheelMain.getYear())).append("-").append(wheelMain.getMonth())
                        .append("-")
                .append(wheelMain.getDay()).toString());
                Date date = DateHelper.string2Date(tv_date.getText().toString(), "yyyy-MM-dd");
                tv_week.setText(DateHelper.date2String(date,"E"));
                if(Helper.isNotNull(dialog) && dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
            case R.id.iv_date_cancel:
                dismissDialog(dialog);
                break;
            default:
                break;

        }
    }

    /**
     * Null-safe dismiss, so a cancel button does nothing if its dialog was never built or is
     * already closed.
     */
    private void dismissDialog(Dialog dialog) {
        if(Helper.isNotNull(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Turns a repeat code into a string resource: 0, 1 and 2 map to no, week and month repeat.
     * Every other value, for example 3 or -1, maps to year repeat.
     */
    private int getRepeatMode(int repeatMode) {
        return repeatMode == NO_REPEAT ? R.string.tv_no_repeat : (repeatMode == WEEK_REPEAT ? R.string.tv_week_repeat :
                (repeatMode == MONTH_REPEAT ? R.string.tv_month_repeat : R.string.tv_year_repeat));
    }

    /**
     * Checks the title first, then the date text. Only when both are non-empty is anything
     * written.
     */
    private void saveSpecialData() {
        String title = et_title.getText().toString();
        String date = tv_date.getText().toString();
        if(Helper.isEmpty(title)) {
            ToastHelper.showToast(R.string.hint_title_no_empey);
        } else if(Helper.isEmpty(date)) {
            ToastHelper.showToast(R.string.hint_date_no_empey);
        } else {
            // Update mode writes the three columns by name into the row with query_id. The
            // affected-row count decides between the success and failure toasts.
            if(special_type == AppConstant.UPDATE_TYPE) {
                ContentValues values = new ContentValues();
                values.put("SDD_Name", title);
                values.put("SDD_Is_Repeat", repeatMode);
                // Only the "yyyy-MM-dd" part of the displayed date is converted, so the stored
                // timer carries no time of day from the picker.
                values.put("SDD_Timer", DateHelper.dateString2Long(date, "yyyy-MM-dd"));
                int updateCount = DataSupport.update(SpecialDaysData.class, values, query_id);
                if(updateCount > 0) {
                    ToastHelper.showToast(R.string.tv_update_success);
                    // Both successful paths finish with RESULT_CANCELED, and only a delete returns
                    // RESULT_OK.
                    NavigationHelper.finish(this, RESULT_CANCELED, null);
                } else {
                    ToastHelper.showToast(R.string.tv_update_fail);
                }
                return;
            }
            // Create mode builds a fresh record. This local variable hides the field of the same
            // name, so a loaded record is never reused here.
            SpecialDaysData data = new SpecialDaysData();
            data.setSDD_Is_Repeat(repeatMode);
            data.setSDD_Name(title);
            data.setSDD_Timer(DateHelper.dateString2Long(date, "yyyy-MM-dd"));
            boolean isSave = data.save();
            if(isSave) {
                NavigationHelper.finish(this, RESULT_CANCELED, null);
                ToastHelper.showToast(R.string.tv_save_success);
            } else {
                ToastHelper.showToast(R.string.tv_save_failure);
            }


        }



    }

    /**
     * 选择日期；
     */
    public void showDateTimePicker() {
        //加载日期选择布局
        View timepickerview = ResourceHelper.loadLayout(this, R.layout.dialog_timepicker);
        // Each call inflates a new picker view, WheelMain and Dialog and replaces the fields, so
        // the confirm handler always reads the most recently built wheel.
        timepickerview.setMinimumWidth(DeviceHelper.getScreenWidth());
        wheelMain = new WheelMain(this, timepickerview);
        wheelMain.screenheight = DeviceHelper.getScreenHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed on unchanged, while the day passed is today's
        // day plus one.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        wheelMain.setTime(year,month,day + 1);
        dialog = new Dialog(this, R.style.dialog_style); // 创建自定义样式dialog

        dialog.setContentView(timepickerview);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.timepicker); // 添加动画
        // The confirm button's handler reads wheelMain and dismisses the dialog field, which is
        // why both are kept as fields instead of locals.
        bt_save_date = (Button) timepickerview.findViewById(R.id.btn_datetime_sure);
        bt_save_date.setOnClickListener(this);

        ImageView iv_cancel = (ImageView) timepickerview.findViewById(R.id.iv_date_cancel);
        iv_cancel.setOnClickListener(this);
    }

    /**
     * 选择重复
     */
    private void showRepeatPicker() {

        View repeatView = ResourceHelper.loadLayout(this, R.layout.dialog_repeat);
        // The wheel is a field because the bt_save_repeat branch of onClick reads its current item
        // after the dialog closes.
        wheelRepeat = (WheelView) repeatView.findViewById(R.id.wv_repeat);
        wheelRepeat.setInterpolator(new AnticipateOvershootInterpolator());
        // Each entry of array_repeat is shown through the callback, which finds the CustomTextView
        // with the given resource id in the item layout and sets its text.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
                this.getResources().getStringArray(R.array.array_repeat), new setCustomView() {

            @Override
            public void setCustomTextView(View view, int itemTextResourceId, CharSequence text) {
                CustomTextView textView = (CustomTextView) view.findViewById(itemTextResourceId);
                textView.setText(text);
            }
        });
        // The item layout and text id set here are what the callback receives, so R.id.text must
        // be a CustomTextView inside item_dialog_text.
        adapter.setItemResource(R.layout.item_dialog_text);
        adapter.setItemTextResource(R.id.text);
        adapter.setTextColor(getResources().getColor(R.color.white));
        // A 10sp size is converted to pixels before it is handed to the adapter.
        adapter.setTextSize(ResourceHelper.getPxFromSp(10.0F));
        wheelRepeat.setViewAdapter(adapter);
        repeatDialog = new Dialog(this, R.style.dialog_style); // 创建自定义样式dialog

        repeatDialog.setContentView(repeatView);
        repeatDialog.show();
        Window window = repeatDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.timepicker); // 添加动画
        // The save and cancel buttons go through the shared onClick. The save branch copies the
        // wheel position into repeatMode and the label.
        bt_repeat_save = (Button) repeatView.findViewById(R.id.bt_save_repeat);
        ImageView iv_cancel = (ImageView) repeatView.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(this);
        bt_repeat_save.setOnClickListener(this);
    }
}
