// Stand-in for woozzu's IndexableListView: a ListView that, once setFastScrollEnabled(true), draws an
// index bar of its adapter's SectionIndexer sections down its right edge; touching a letter there
// jumps to that section. Not the real library.
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * Draws the section labels as plain grey text on no bar background, and shows no enlarged preview
 * of the touched letter as woozzu's IndexableListView does.
 */
public class IndexableListView extends ListView {
	private boolean indexBar;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		indexBar = enabled;
		invalidate();
	}

	private Object[] sections() {
		ListAdapter adapter = getAdapter();
		return indexBar && adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
	}

	private float barWidth() {
		return 24 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = sections();
		if (sections == null || sections.length == 0)
			return;
		float step = (float) getHeight() / sections.length;
		for (int i = 0; i < sections.length; i++)
			canvas.drawText(String.valueOf(sections[i]), getWidth() - barWidth() / 2, step * i + (step + paint.getTextSize()) / 2, paint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Object[] sections = sections();
		if (sections == null || sections.length == 0 || ev.getX() < getWidth() - barWidth())
			return super.dispatchTouchEvent(ev);
		int i = (int) (ev.getY() * sections.length / getHeight());
		i = Math.max(0, Math.min(sections.length - 1, i));
		setSelection(((SectionIndexer) getAdapter()).getPositionForSection(i));
		return true;
	}
}
