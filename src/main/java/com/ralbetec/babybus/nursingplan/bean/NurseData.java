/*
 * LitePal model for one feeding record: its time, a way code and an amount kept as a string;
 * records sort by time.
 */
package com.ralbetec.babybus.nursingplan.bean;

import org.litepal.crud.DataSupport;

public class NurseData extends DataSupport implements Comparable<NurseData>{

	private long ND_Time;
	private int ND_way;
	private String ND_amount;

	/** 喂养时间 */
	public long getND_Time() {
		return ND_Time;
	}
	public void setND_Time(long nD_Time) {
		ND_Time = nD_Time;
	}
	/** 喂养方式 */
	public int getND_way() {
		return ND_way;
	}
	public void setND_way(int nD_way) {
		ND_way = nD_way;
	}
	/** 喂养数值 */
	public String getND_amount() {
		return ND_amount;
	}
	public void setND_amount(String nD_amount) {
		ND_amount = nD_amount;
	}
	@Override
	public String toString() {
		return "NurseData [ND_Time=" + ND_Time + ", ND_way=" + ND_way
				+ ", ND_amount=" + ND_amount + "]";
	}
	@Override
	public int compareTo(NurseData another) {
		// Orders records by ND_Time in ascending order; Long.compare avoids the overflow that
		// subtracting two longs could cause.
		return Long.compare(this.getND_Time(), another.getND_Time());
	}
	
	
}
