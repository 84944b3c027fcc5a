/*
 * Callback for deleting one special day, chosen by an int index.
 */
package com.ralbetec.babybus.nursingplan.interfaces;

/**
 * 删除special day接口
 *
 */

public interface DeleteSpecialInterface {

	public void deleteSpecial(int index);
}
