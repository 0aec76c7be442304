// Stand-in for SmartRefreshLayout 1.0 (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no
// registry serves. Wraps one list: the pull-down is support-core-ui's SwipeRefreshLayout; pulling up at
// the end of the list, or scrolling down to its last row, loads more. Header and footer are plain views
// shown over the top and bottom edge while refreshing and loading more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private View content, header, footer;
    private RefreshFooter refreshFooter;
    // Named in full: inside this class OnRefreshListener is SwipeRefreshLayout's own.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean loading;
    private float downY;
    // Row count when scrolling to the end last loaded more: the same end does not load again until a refresh.
    private int endCount = -1;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The pull-down gesture of SwipeRefreshLayout.
        super.setOnRefreshListener(this::startRefresh);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list from the layout file comes after SwipeRefreshLayout's own spinner.
        content = getChildAt(getChildCount() - 1);
        // A list scrolled down to its last row loads more (the app keeps the list's own scroll listener).
        if (content instanceof AbsListView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> loadAtEnd((AbsListView) v));
    }

    private void loadAtEnd(AbsListView list) {
        int count = list.getCount();
        if (isShown() && count > 0 && count != endCount && list.getLastVisiblePosition() == count - 1
                && list.canScrollVertically(-1) && !list.canScrollVertically(1) && autoLoadmore())
            endCount = count;
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader refreshHeader) {
        header = replace(header, refreshHeader.getView(), isRefreshing());
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter refreshFooter) {
        this.refreshFooter = refreshFooter;
        footer = replace(footer, refreshFooter.getView(), loading);
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /** Starts a refresh as a pull-down does; false while one is running or loading more. */
    public boolean autoRefresh() {
        if (isRefreshing() || loading)
            return false;
        setRefreshing(true);
        startRefresh();
        return true;
    }

    /** Starts loading more as a pull-up at the end does; false while busy or without a listener. */
    public boolean autoLoadmore() {
        if (loading || isRefreshing() || loadmoreListener == null)
            return false;
        loading = true;
        show(footer, true);
        loadmoreListener.onLoadmore(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        handler.postDelayed(() -> {
            setRefreshing(false);
            show(header, false);
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        handler.postDelayed(() -> {
            loading = false;
            show(footer, false);
        }, delayed);
        return this;
    }

    private void startRefresh() {
        endCount = -1;
        show(header, true);
        if (refreshListener != null)
            refreshListener.onRefresh(this);
    }

    private View replace(View old, View view, boolean shown) {
        if (old != null)
            removeView(old);
        view.setVisibility(shown ? VISIBLE : GONE);
        // Added after the list, so SwipeRefreshLayout keeps the list as the view it pulls.
        addView(view);
        return view;
    }

    private void show(View view, boolean shown) {
        if (view == null)
            return;
        view.setVisibility(shown ? VISIBLE : GONE);
        if (shown && view == footer && refreshFooter.getSpinnerStyle() == SpinnerStyle.Scale) {
            view.setScaleY(0f);
            view.animate().scaleY(1f).setDuration(200).start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pulling up while the list cannot scroll further down loads more.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downY - ev.getY() > touchSlop
                && content != null && !content.canScrollVertically(1))
            autoLoadmore();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        for (View v : new View[]{header, footer})
            if (v != null)
                v.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int left = getPaddingLeft(), top = getPaddingTop(), bottom = getMeasuredHeight() - getPaddingBottom();
        if (header != null)
            header.layout(left, top, left + header.getMeasuredWidth(), top + header.getMeasuredHeight());
        if (footer != null)
            footer.layout(left, bottom - footer.getMeasuredHeight(), left + footer.getMeasuredWidth(), bottom);
    }
}
