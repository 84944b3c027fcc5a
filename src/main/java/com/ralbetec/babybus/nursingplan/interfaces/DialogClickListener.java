package com.ralbetec.babybus.nursingplan.interfaces;

/**
 * dialog的监听事件
 *
 */

public interface DialogClickListener {

	/**
	 * 点击确定按钮事件
	 */
	public void confirmClick();

	/**
	 * 点击取消按钮事件
	 */
	public void cancelClick();
}
