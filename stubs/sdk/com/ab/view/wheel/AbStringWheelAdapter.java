// Stand-in for the com.ab utility library's AbStringWheelAdapter (outside SDK that no registry serves).
package com.ab.view.wheel;

import java.util.List;

/**
 * 字符串列表滚轮数据源
 */
public class AbStringWheelAdapter implements AbWheelAdapter {

	private final List<String> items;

	public AbStringWheelAdapter(List<String> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}
}
