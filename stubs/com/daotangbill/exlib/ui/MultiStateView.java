// Stands in for com.daotangbill.exlib (not served by any registry): a frame that shows the child of its current
// state. Children are marked by android:tag "content", "loading", "error" or "empty"; an untagged child is content.
package com.daotangbill.exlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MultiStateView extends FrameLayout {

    public static final int VIEW_STATE_CONTENT = 0;
    public static final int VIEW_STATE_ERROR = 1;
    public static final int VIEW_STATE_EMPTY = 2;
    public static final int VIEW_STATE_LOADING = 3;

    /** Told each change of state; a screen may register without handling them (nothing by default). */
    public interface StateListener {
        default void onStateChanged(int viewState) {
        }
    }

    private int viewState = VIEW_STATE_CONTENT;
    private StateListener listener;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setVisibility(stateOf(child) == viewState ? VISIBLE : GONE);
    }

    public int getViewState() {
        return viewState;
    }

    public void setViewState(int state) {
        if (state == viewState) {
            return;
        }
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(stateOf(child) == state ? VISIBLE : GONE);
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /** The child shown in that state, or null when there is none. */
    public View getView(int state) {
        for (int i = 0; i < getChildCount(); i++) {
            if (stateOf(getChildAt(i)) == state) {
                return getChildAt(i);
            }
        }
        return null;
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    private static int stateOf(View child) {
        Object tag = child.getTag();
        if ("loading".equals(tag)) {
            return VIEW_STATE_LOADING;
        } else if ("error".equals(tag)) {
            return VIEW_STATE_ERROR;
        } else if ("empty".equals(tag)) {
            return VIEW_STATE_EMPTY;
        }
        return VIEW_STATE_CONTENT;
    }
}
