// Stand-in for the com.ab utility library's AbNumericWheelAdapter (outside SDK that no registry serves).
package com.ab.view.wheel;

/**
 * min到max(含)的整数滚轮数据源
 */
public class AbNumericWheelAdapter implements AbWheelAdapter {

	private final int min;
	private final int max;

	public AbNumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? String.valueOf(min + index) : null;
	}
}
