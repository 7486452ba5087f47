// Stand-in for the XListView library (pull to refresh, load more): a ListView with a header view at
// position 0 and, while loading more is enabled, a footer view after the items. Pulling down at the top
// calls onRefresh; tapping the footer or pulling up at the end calls onLoadMore. Not the real library.
package com.me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView headerHint, footer;
	private boolean refreshEnabled = true, loadEnabled, atTop, atEnd;
	private float downY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		headerHint = hint(context, "正在刷新...");
		headerHint.setVisibility(View.GONE);
		header.addView(headerHint, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addHeaderView(header);
		footer = hint(context, "查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	private static TextView hint(Context context, String text) {
		TextView v = new TextView(context);
		v.setGravity(Gravity.CENTER);
		v.setPadding(0, 24, 0, 24);
		v.setText(text);
		return v;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		if (enable && !loadEnabled)
			addFooterView(footer);
		else if (!enable && loadEnabled)
			removeFooterView(footer);
		loadEnabled = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		headerHint.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		footer.setText("查看更多");
	}

	private void loadMore() {
		footer.setText("正在加载...");
		if (listener != null)
			listener.onLoadMore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float pull = 60 * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			atTop = getFirstVisiblePosition() == 0;
			atEnd = getLastVisiblePosition() >= getCount() - 1;
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			if (dy > pull && atTop && refreshEnabled) {
				headerHint.setVisibility(View.VISIBLE);
				if (listener != null)
					listener.onRefresh();
			} else if (dy < -pull && atEnd && loadEnabled) {
				loadMore();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
