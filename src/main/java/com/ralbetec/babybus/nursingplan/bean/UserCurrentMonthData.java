/*
 * LitePal model holding one month's feeding summary: days recorded, record count, interval time,
 * and counts for left, right and bottle feeds. It has only fields and plain getters and setters,
 * with no logic of its own.
 */
package com.ralbetec.babybus.nursingplan.bean;

import org.litepal.crud.DataSupport;

public class UserCurrentMonthData extends DataSupport {

	private int recordDay; // 记录的天数
	private int recordTotal; // 总共记录的条数
	/**
	 * Kept as a float, unlike the int counters below it.
	 */
	private float invertalTime; // 间隔的时间
	private int leftNurse; // 左
	private int rightNurse; // 右
	private int nurseBottle; // 瓶

	public int getRecordDay() {
		return recordDay;
	}

	public void setRecordDay(int recordDay) {
		this.recordDay = recordDay;
	}

	public int getRecordTotal() {
		return recordTotal;
	}

	public void setRecordTotal(int recordTotal) {
		this.recordTotal = recordTotal;
	}

	public float getInvertalTime() {
		return invertalTime;
	}

	public void setInvertalTime(float invertalTime) {
		this.invertalTime = invertalTime;
	}

	public int getLeftNurse() {
		return leftNurse;
	}

	public void setLeftNurse(int leftNurse) {
		this.leftNurse = leftNurse;
	}

	public int getRightNurse() {
		return rightNurse;
	}

	public void setRightNurse(int rightNurse) {
		this.rightNurse = rightNurse;
	}

	public int getNurseBottle() {
		return nurseBottle;
	}

	public void setNurseBottle(int nurseBottle) {
		this.nurseBottle = nurseBottle;
	}

}
