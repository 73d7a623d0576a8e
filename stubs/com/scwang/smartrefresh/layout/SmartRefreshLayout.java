// Stands in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a container around one
// content view. Pulling the content down from its top calls the refresh listener, pulling it up from its end calls
// the load-more listener; the content stays shifted until finishRefresh/finishLoadmore end that state.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int trigger;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        trigger = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        settle();
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        loading = false;
        settle();
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull(ev.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content != null && !refreshing && !loading) {
                    content.setTranslationY(pull(dy) == 0 ? 0 : dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int direction = pull(dy);
                if (direction > 0 && refreshListener != null && !refreshing && !loading) {
                    refreshing = true;
                    refreshListener.onRefresh(this);
                } else if (direction < 0 && loadmoreListener != null && !refreshing && !loading) {
                    loading = true;
                    loadmoreListener.onLoadmore(this);
                }
                settle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
            default:
                return true;
        }
    }

    /** 1 for a pull down past the trigger with the content at its top, -1 for a pull up at its end, else 0. */
    private int pull(float dy) {
        View content = getChildAt(0);
        if (content == null) {
            return 0;
        }
        if (dy > trigger && !content.canScrollVertically(-1)) {
            return 1;
        }
        return dy < -trigger && !content.canScrollVertically(1) ? -1 : 0;
    }

    /** While a refresh or load runs the content stays shifted by the trigger distance; otherwise it goes back. */
    private void settle() {
        View content = getChildAt(0);
        if (content != null) {
            content.setTranslationY(refreshing ? trigger : loading ? -trigger : 0);
        }
    }
}
