/*
 * Posts the special-day notification when its alarm broadcast arrives. It is worded as tomorrow or
 * today from the int requestCode extra and names the text stored under SPECIAL_ALARM_INFO. Tapping
 * it opens HomeActivity with SPECIAL_KEY set.
 */
package com.ralbetec.babybus.nursingplan.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;

public class SpecialReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = "特殊日";
        String day = null;
        // getExtras() must be non-null here; a missing requestCode reads as 0 and so gets the
        // today wording.
        int request_code = intent.getExtras().getInt("requestCode");
        // 请求码1为明天提醒，其余为当天提醒
        if (request_code == 1) {
            day = "明天是";
        } else {
            day = "今天是";
        }

        Intent notificationIntent = new Intent(context.getApplicationContext(), HomeActivity.class);
        notificationIntent.putExtra(AppConstant.SPECIAL_KEY, true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Falls back to an empty string when nothing was saved, leaving no name between the day
        // prefix and the suffix.
        String specialContent = PreferencesHelper.getInstance().getString(AppConstant.SPECIAL_ALARM_INFO, "");
        NotificationCompat.Builder bBuilder = new NotificationCompat.Builder(context.getApplicationContext());
        bBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(day + specialContent + "的特殊日")
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses ID 0, shared with AlarmReceiver, so a new special-day notice replaces a feeding
        // notice still on screen, and the reverse.
        notificationManager.notify(0, bBuilder.build());
    }
}
