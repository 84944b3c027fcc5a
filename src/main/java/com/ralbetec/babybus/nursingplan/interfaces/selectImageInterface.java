package com.ralbetec.babybus.nursingplan.interfaces;

/**
 * 选择图片的接口
 *
 */

public interface selectImageInterface {

	/**
	 * 获取相机拍摄的图片存储地址
	 *
	 * @return 相机拍摄的图片保存地址
	 */
	public String getCameraFilePosition();
}
