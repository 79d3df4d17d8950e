// Stand-in for the com.ab utility library's AbWheelAdapter (outside SDK that no registry serves).
package com.ab.view.wheel;

/**
 * 滚轮数据源
 */
public interface AbWheelAdapter {

	int getItemsCount();

	String getItem(int index);
}
