/*
 * A vertical picker that draws five rows centred on the current item, with the adapter supplying
 * the texts and a label appended to the middle one. Dragging moves the current item one step per
 * row height, and cyclic mode wraps indices around the item count instead of stopping at the ends.
 */
package com.sd.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮: 显示当前项及上下各两项, 上下拖动逐项滚动
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/** 字体大小 */
	public int TEXT_SIZE = 24;
	private WheelAdapter adapter;
	private boolean isCyclic;
	private String label;
	private int currentItem;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 越界的位置不循环时忽略, 循环时取模
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps negative and large indices alike: with 12 items, -1 becomes 11 and 13 becomes
			// 1.
			index = (index % count + count) % count;
		}
		currentItem = index;
		invalidate();
	}

	private int getItemHeight() {
		// Each row is a fifth of the view: a 250 px view gives 50 px rows.
		return getHeight() / VISIBLE_ITEMS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		paint.setTextSize(TEXT_SIZE);
		float x = getWidth() / 2;
		// drawText places the baseline, so a third of the text size is added to bring the middle
		// row near the vertical centre.
		float y = getHeight() / 2 + TEXT_SIZE / 3;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text += label;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, x, y + i * itemHeight, paint);
		}
		paint.setColor(Color.LTGRAY);
		// The two lines bracket the middle row: at 250 px high with 50 px rows they sit at 100 and
		// 150.
		canvas.drawLine(0, (getHeight() - itemHeight) / 2, getWidth(), (getHeight() - itemHeight) / 2, paint);
		canvas.drawLine(0, (getHeight() + itemHeight) / 2, getWidth(), (getHeight() + itemHeight) / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int itemHeight = getItemHeight();
			if (adapter == null || itemHeight == 0) {
				break;
			}
			// 向上拖动一项的高度, 转到下一项
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				int index = currentItem + steps;
				if (!isCyclic) {
					// Clamping makes an overshooting drag stop at the first or last item, which
					// setCurrentItem would otherwise ignore.
					index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
				}
				setCurrentItem(index);
			}
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what lets the view receive the following
		// moves.
		return true;
	}
}
