/*
 * Carries one message string, fixed at construction and read through getMsg.
 */
package com.ralbetec.babybus.nursingplan.event;

/**
 * 喂奶闹铃事件（EventBus），由 AlarmReceiver 发出
 */
public class ChargingEvent {

	private String msg;

	public ChargingEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
