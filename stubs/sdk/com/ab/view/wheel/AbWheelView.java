// Stand-in for the com.ab utility library's AbWheelView (outside SDK that no registry serves).
package com.ab.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * 竖向滚轮选择器：显示5行，中间一行为选中项，可拖动和甩动，停下后对齐到一行
 */
public class AbWheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private AbWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private Drawable centerDrawable;
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 当前项相对中间位置的像素偏移 */
	private int offset;
	private float lastTouchY;
	private int lastScrollY;
	private boolean touching;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;

	public AbWheelView(Context context) {
		this(context, null);
	}

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		valuePaint.setColor(0xF0000000);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(40);
		labelPaint.setColor(0x80000000);
		labelPaint.setTextSize(40);
	}

	public void setAdapter(AbWheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public AbWheelAdapter getAdapter() {
		return adapter;
	}

	public void setCurrentItem(int index) {
		int n = count();
		currentItem = n == 0 ? 0 : Math.max(0, Math.min(index, n - 1));
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setValueTextSize(int size) {
		valuePaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setLabelTextSize(int size) {
		labelPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setLabelTextColor(int color) {
		labelPaint.setColor(color);
		invalidate();
	}

	public void setCenterSelectDrawable(Drawable drawable) {
		centerDrawable = drawable;
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return (int) (Math.max(valuePaint.getTextSize(), labelPaint.getTextSize()) * 1.6f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (valuePaint.getTextSize() * 5), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, cy - h / 2, getWidth(), cy + h / 2);
			centerDrawable.draw(canvas);
		}
		int n = count();
		if (n == 0)
			return;
		for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
			int index = currentItem + k;
			if (cyclic)
				index = ((index % n) + n) % n;
			else if (index < 0 || index >= n)
				continue;
			String text = adapter.getItem(index);
			if (text == null)
				continue;
			Paint p = k == 0 ? valuePaint : labelPaint;
			p.setTextAlign(Paint.Align.CENTER);
			float baseline = cy + k * h + offset - (p.descent() + p.ascent()) / 2;
			canvas.drawText(text, cx, baseline, p);
			if (k == 0 && label != null) {
				labelPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, cx + valuePaint.measureText(text) / 2 + 8, baseline, labelPaint);
			}
		}
	}

	/** 移动dy像素，越过半行时换到相邻项 */
	private void doScroll(int dy) {
		int n = count();
		if (n == 0)
			return;
		int h = itemHeight();
		offset += dy;
		while (offset > h / 2) {
			if (!cyclic && currentItem == 0) {
				offset = h / 2;
				break;
			}
			currentItem = (currentItem - 1 + n) % n;
			offset -= h;
		}
		while (offset < -h / 2) {
			if (!cyclic && currentItem == n - 1) {
				offset = -h / 2;
				break;
			}
			currentItem = (currentItem + 1) % n;
			offset += h;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0)
			return false;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			touching = true;
			lastTouchY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			velocityTracker.computeCurrentVelocity(1000);
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0, -100000, 100000);
			velocityTracker.recycle();
			velocityTracker = null;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			postInvalidate();
		} else if (!touching && offset != 0) {
			// 停下后对齐到最近一行
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -offset, 200);
			postInvalidate();
		}
	}
}
