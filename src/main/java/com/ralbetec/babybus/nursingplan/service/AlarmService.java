/*
 * Service with no binding: onBind returns null, so bind requests get no interface.
 */
package com.ralbetec.babybus.nursingplan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 本地闹钟的服务
 *
 */

public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
