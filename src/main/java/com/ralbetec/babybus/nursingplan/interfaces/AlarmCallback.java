/*
 * Contract with one no-argument getAlarm method for implementers to fill in.
 */
package com.ralbetec.babybus.nursingplan.interfaces;

/**
 * 获取闹钟的接口
 *
 */

public interface AlarmCallback {

	public void getAlarm();
}
