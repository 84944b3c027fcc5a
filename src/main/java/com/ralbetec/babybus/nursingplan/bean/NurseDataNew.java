/*
 * Serializable feeding record that is not a LitePal model, so it can travel as a Serializable
 * extra in an Intent or Bundle. It holds the same time, way and amount fields as NurseData, plus
 * is_total, left, right, totalAmount, totalTime and an id.
 */
package com.ralbetec.babybus.nursingplan.bean;

import java.io.Serializable;

public class NurseDataNew  implements Serializable {
	/**
	 * Fixed serialVersionUID, so serialized copies stay readable only while the set of fields
	 * stays compatible.
	 */
	private static final long serialVersionUID = 5165546844165756361L;
	
	private long ND_Time;
	private int ND_way;
	private String ND_amount;
    private boolean is_total;
    private int left;
    private int right;
    private int totalAmount;
    private int totalTime;
    /**
     * A long here, unlike the int id in SpecialDaysData.
     */
    private long id;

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
	public boolean isIs_total() {
		return is_total;
	}
	public void setIs_total(boolean is_total) {
		this.is_total = is_total;
	}
	public int getLeft() {
		return left;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	public int getRight() {
		return right;
	}
	public void setRight(int right) {
		this.right = right;
	}
	public int getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}
	public int getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}


}
