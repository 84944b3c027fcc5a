package com.ralbetec.babybus.nursingplan.interfaces;

/**
 * 保存Save按钮的点击事件
 *
 */

public interface SaveNurseInterface {

	/**
	 * 保存护理记录
	 */
	public void saveNurseRecord();
}
