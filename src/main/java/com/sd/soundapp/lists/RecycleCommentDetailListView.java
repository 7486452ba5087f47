/*
 * A ListView meant to sit inside a ScrollView that keeps the parent from taking this list's touch
 * gestures, so the list can scroll itself. setParentScrollView must be called first. Until then
 * each override only calls the ListView behaviour. Once a parent is set, every dispatched touch
 * event and every focus gain asks the parent not to intercept. Losing focus lets the parent
 * intercept again.
 */
package com.sd.soundapp.lists;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class RecycleCommentDetailListView extends ListView {
    /**
     * Stays null until setParentScrollView is called, which is why each override checks it before
     * use.
     */
    private ScrollView  mParentScrollView;
    private Context     mparentContext  = null;
    private boolean     mbFocus         = false;


    public RecycleCommentDetailListView(Context context) {
        super(context);
        mparentContext = context;
        mbFocus        = false;
    }

    public RecycleCommentDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mparentContext = context;
        mbFocus        = false;
    }

    public RecycleCommentDetailListView(Context context, AttributeSet attrs,  int defStyle) {
        super(context, attrs, defStyle);
        mparentContext = context;
        mbFocus        = false;
    }


    /**
     * Set this before the list takes focus or touches, or those events will not reach the parent.
     */
    public void setParentScrollView(ScrollView sv) {
        mParentScrollView = sv;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        mbFocus = gainFocus;
        if (mParentScrollView == null) {
            return;
        }
        // Gaining focus claims the touch stream for the list, and losing it hands the stream back
        // to the scroll view.
        if (gainFocus) {
            // 表示把事件拦截，事件分发到当前的View就不往父View进行分发
            mParentScrollView.requestDisallowInterceptTouchEvent(true);
        } else {
            // false说明:把事件拦截，事件分发到父View那就不往子View进行分发
            mParentScrollView.requestDisallowInterceptTouchEvent(false);
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The request is repeated on every event, not only the first, so the parent does not take
        // over partway through a gesture.
        if (mParentScrollView!= null)
            mParentScrollView.requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
