/*
 * Callback for deleting one record, chosen by an int index.
 */
package com.ralbetec.babybus.nursingplan.interfaces;

public interface RecordInterface {

	/**
	 * 删除记录
	 */
	public void delete(int index);
}
