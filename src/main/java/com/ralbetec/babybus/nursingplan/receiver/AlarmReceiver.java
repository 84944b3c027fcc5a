/*
 * Handles the feeding-reminder alarm broadcast and picks how to alert. If the night-alarm
 * preference is off and CommonMethod.isNight() reports night, nothing happens. Otherwise, on
 * Xiaomi devices or while the lock screen is up, it posts a notification. On an unlocked screen it
 * instead opens HomeActivity with ALARM_KEY set and, through a delayed task, posts a ChargingEvent
 * on the default EventBus.
 */
package com.ralbetec.babybus.nursingplan.receiver;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.babaybus.android.fw.DelayTask;
import com.babaybus.android.fw.helper.DelayTaskHelper;
import com.babaybus.android.fw.helper.DeviceHelper;
import com.babaybus.android.fw.helper.LogHelper;
import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.event.ChargingEvent;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;

import de.greenrobot.event.EventBus;

/**
 * 定时提醒喂奶
 *
 */

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Default EventBus; ChargingEvent subscribers receive the post made in onProgressUpdate.
	 */
	private EventBus bus = EventBus.getDefault();

	@Override
	public void onReceive(final Context context, Intent intent) {
		boolean is_night = PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_NIGHT);
		LogHelper.v("onReceive");

		// With the night preference on, the alert goes out at any hour. The else branch repeats
		// the same steps only when CommonMethod.isNight() is false, so a change to one branch must
		// be made in the other too.
		if (is_night) {
			if (DeviceHelper.isBrand("Xiaomi")) {
				notification(context);// 小米手机
			} else {
				KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(
						Context.KEYGUARD_SERVICE);
				// True while the keyguard is shown; a notification is posted then instead of
				// launching an activity.
				if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
					notification(context);
				} else {
					// HomeActivity is started in onPreExecute; onProgressUpdate posts the
					// ChargingEvent only if HomeActivity.is_contact is true at that moment.
					DelayTaskHelper.doDelayTask(3000, new DelayTask.OnDelayExecuteListener() {

						@Override
						public void onProgressUpdate() {
							if (HomeActivity.is_contact) {
								LogHelper.v("alarmReceiver");
								ChargingEvent event = new ChargingEvent("charging.");
								bus.post(event);
							}
						}

						@Override
						public void onPreExecute() {
							Intent i = new Intent(context, HomeActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is
							// not an Activity.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtra(AppConstant.ALARM_KEY, true);
							context.startActivity(i);
						}

						@Override
						public void onPostExecute() {
						}
					});

				}
			}
		} else {
			boolean is_night_time = CommonMethod.isNight();
			if (!is_night_time) {
				if (DeviceHelper.isBrand("Xiaomi")) {
					notification(context);// 小米手机
				} else {
					KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(
							Context.KEYGUARD_SERVICE);
					if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
						notification(context);
					} else {
						DelayTaskHelper.doDelayTask(3000, new DelayTask.OnDelayExecuteListener() {

							@Override
							public void onProgressUpdate() {
								if (HomeActivity.is_contact) {
									LogHelper.v("alarmReceiver");
									ChargingEvent event = new ChargingEvent("charging.");
									bus.post(event);
								}
							}

							@Override
							public void onPreExecute() {
								Intent i = new Intent(context, HomeActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra(AppConstant.ALARM_KEY, true);
								context.startActivity(i);
							}

							@Override
							public void onPostExecute() {
							}
						});

					}
				}
			}
		}
	}

	/**
	 * 设置提醒通知
	 *
	 * @param context
	 */
	private void notification(Context context) {
		// Tapping opens HomeActivity with ALARM_XIAOMI set, whichever branch posted the
		// notification.
		Intent notificationIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra(AppConstant.ALARM_XIAOMI, true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder bBuilder = new NotificationCompat.Builder(context.getApplicationContext());

		// Sets an ID for the notification, so it can be updated
		int notifyID = 0;

		// Ongoing stops swipe-dismissal while auto-cancel removes it on tap; vibration alternates
		// 500 ms waits and buzzes.
		bBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle("喂奶计划").setContentText("宝宝现在该喂奶了！！！").setAutoCancel(
				true).setOngoing(true).setVibrate(
				new long[]{500, 500, 500, 500, 500, 500, 500, 500, 500}).setLights(Color.BLUE, 500, 500).setSound(
				alarmSound).setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// ID 0 is also used by SpecialReceiver, so either notice replaces the other if it is still
		// shown.
		notificationManager.notify(notifyID, bBuilder.build());

	}
}
