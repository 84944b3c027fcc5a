/*
 * Lets an adapter pick a layout and view type per item.
 */
package com.ralbetec.babybus.nursingplan.adapter;

public interface MultiItemTypeSupport<T>
{
    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position,T t);
}
