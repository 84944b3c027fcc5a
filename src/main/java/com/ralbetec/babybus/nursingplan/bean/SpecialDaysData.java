/*
 * LitePal model for a named special day with a time and a repeat flag; its ordering puts days
 * still ahead before days already past.
 */
package com.ralbetec.babybus.nursingplan.bean;

import com.ralbetec.babybus.nursingplan.common.CommonMethod;

import org.litepal.crud.DataSupport;

public class SpecialDaysData extends DataSupport implements Comparable<SpecialDaysData> {

	private int id;
	private String SDD_Name;// 特殊日的名称
	private long SDD_Timer;// 特殊日的时间
	private int SDD_Is_Repeat;// 该特殊日是否循环

	public String getSDD_Name() {
		return SDD_Name;
	}

	public void setSDD_Name(String sDD_Name) {
		SDD_Name = sDD_Name;
	}

	public long getSDD_Timer() {
		return SDD_Timer;
	}

	public void setSDD_Timer(long sDD_Timer) {
		SDD_Timer = sDD_Timer;
	}

	public int getSDD_Is_Repeat() {
		return SDD_Is_Repeat;
	}

	public void setSDD_Is_Repeat(int sDD_Is_Repeat) {
		SDD_Is_Repeat = sDD_Is_Repeat;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "SpecialDaysData [SDD_Name=" + SDD_Name + ", SDD_Timer=" + SDD_Timer + ", SDD_Is_Repeat=" + SDD_Is_Repeat
				+ "]";
	}

	@Override
	public int compareTo(SpecialDaysData other) {
		// Gap in days from now, as returned by CommonMethod; a negative value is treated as a day
		// already gone.
		int thisDays = CommonMethod.getGapDaysFromNow(SDD_Timer);
		int otherDays = CommonMethod.getGapDaysFromNow(other.getSDD_Timer());
		// 已过去的日子排在未来的日子之后
		if (thisDays < 0) {
			// Past days are mapped to 80000 plus their distance, for example 3 days ago becomes
			// 80003 while in 5 days stays 5, so the one 5 days ahead sorts first.
			thisDays = -thisDays + 80000;
		}
		if (otherDays < 0) {
			otherDays = -otherDays + 80000;
		}
		return thisDays - otherDays;
	}
}
