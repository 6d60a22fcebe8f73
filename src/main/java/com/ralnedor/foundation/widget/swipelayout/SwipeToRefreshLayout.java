/*
 * Lays the header out above the top padding and the footer below the bottom padding, so scrolling
 * the layout itself to a negative y shows the header and to a positive y the footer. Once a touch
 * moves past the touch slop in an allowed direction, the layout intercepts it and scrolls by half
 * the finger's travel. On release it either starts a refresh or a load-more, held open at the
 * edge's height, or animates back to 0. The refreshing and loading flags block new pulls until
 * stopRefreshing or finishLoading settles the scroll back.
 */
package com.ralnedor.foundation.widget.swipelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ralnedor.foundation.widget.swipelayout.extra.PullToLoadMoreFooter;
import com.ralnedor.foundation.widget.swipelayout.extra.PullToRefreshHeader;

/**
 * Wraps one content view (a list or grid). Pulling down at the top of the content past the header's height
 * fires onRefresh, pulling up at its end past the footer's height fires onLoadMore.
 * Modes: 0 none, 1 refresh and load more, 2 load more only, 3 refresh only.
 * isRefreshing() is true while either runs; stopRefreshing() ends either, finishLoading() a load-more.
 */
public class SwipeToRefreshLayout extends ViewGroup {
    private PullToRefreshHeader header;
    private PullToLoadMoreFooter footer;
    private OnRefreshListener listener;
    private int mode;
    private boolean refreshing;
    private boolean loading;
    private int pull; // 1 pulling the header down, -1 pulling the footer up
    private float downY;
    private final int touchSlop;
    private ValueAnimator settler;

    public SwipeToRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeader(PullToRefreshHeader header) {
        if (this.header != null) {
            // Removes the old header's view before adding the new one, so only one header child
            // stays; the footer setter does the same.
            removeView(this.header.getView(getContext()));
        }
        this.header = header;
        addView(header.getView(getContext()));
    }

    public void setFooter(PullToLoadMoreFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView(getContext()));
        }
        this.footer = footer;
        addView(footer.getView(getContext()));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing || loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Shows the header and fires onRefresh (true), or ends what is running (false). */
    public void setRefreshing(boolean refresh) {
        if (!refresh) {
            stopRefreshing();
        } else if (!isRefreshing()) {
            refreshing = true;
            if (header != null) {
                // Scrolls to minus the header height, keeping the header fully in view while the
                // listener works.
                header.setState(2);
                settle(-header.getHeight());
            }
            if (listener != null) {
                listener.onRefresh(this);
            }
        }
    }

    public void stopRefreshing() {
        if (isRefreshing()) {
            refreshing = false;
            loading = false;
            settle(0);
        }
    }

    public void finishLoading() {
        if (loading) {
            loading = false;
            settle(0);
        }
    }

    private void startLoading() {
        loading = true;
        footer.setState(2);
        // Held at plus the footer's height so the footer stays fully in view below the content.
        settle(footer.getHeight());
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    // scrolls back to y (0 hides header and footer) in 200 ms
    private void settle(int y) {
        // Cancels any running animation first so two never drive scrollY at once.
        if (settler != null) {
            settler.cancel();
        }
        settler = ValueAnimator.ofInt(getScrollY(), y).setDuration(200);
        settler.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        settler.start();
    }

    private boolean isEdge(View child) {
        return header != null && child == header.getView(getContext())
                || footer != null && child == footer.getView(getContext());
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            // The content is the first child that is neither the header's view nor the footer's
            // view.
            if (!isEdge(getChildAt(i))) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canPullDown() {
        View content = getContent();
        // Refresh needs mode 1 or 3, and a pull down starts only when the content cannot scroll
        // any further up.
        return header != null && (mode == 1 || mode == 3) && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View content = getContent();
        return footer != null && (mode == 1 || mode == 2) && content != null && !content.canScrollVertically(1);
    }

    // which way a move past the touch slop starts a pull: 1 down, -1 up, 0 none
    private int direction(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (isRefreshing() || Math.abs(dy) <= touchSlop) {
            return 0;
        }
        int dir = dy > 0 ? (canPullDown() ? 1 : 0) : (canPullUp() ? -1 : 0);
        if (dir != 0) {
            // Restarts the distance from here so the pull begins at 0 instead of jumping by the
            // slop, and stops a settle animation that would fight the finger.
            downY = ev.getY();
            if (settler != null) {
                settler.cancel();
            }
        }
        return dir;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    pull = direction(ev);
                }
                break;
        }
        // Once a pull has begun, the layout takes the rest of the gesture from the content.
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                // Reached only when no child took the down; returning true for a non-zero mode
                // keeps the moves coming here.
                return mode != 0;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    pull = direction(ev);
                }
                // Half the finger's travel gives the pull its resistance. A move of 120 pixels
                // down gives dy 60 and scrollY -60; with a 50-pixel header, 60 is at least 50, so
                // the header gets state 1, and a shorter pull gives it 0.
                int dy = (int) (ev.getY() - downY) / 2;
                if (pull == 1) {
                    // Clamped so a pull down never scrolls past 0 towards the footer; the pull up
                    // below is clamped the other way.
                    scrollTo(0, Math.min(0, -dy));
                    header.setState(-getScrollY() >= header.getHeight() ? 1 : 0);
                } else if (pull == -1) {
                    scrollTo(0, Math.max(0, -dy));
                    footer.setState(getScrollY() >= footer.getHeight() ? 1 : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release past the edge's full height the action starts. A shorter pull only
                // settles back, and a gesture with no pull leaves the scroll alone.
                if (pull == 1 && -getScrollY() >= header.getHeight()) {
                    setRefreshing(true);
                } else if (pull == -1 && getScrollY() >= footer.getHeight()) {
                    startLoading();
                } else if (pull != 0) {
                    settle(0);
                }
                pull = 0;
                return true;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With an unspecified height the layout has no height to fill, so it passes that spec on
        // and sizes itself to the content plus padding.
        boolean free = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()),
                MeasureSpec.EXACTLY);
        int childHeight = free ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Header and footer get an unspecified height so they take their own height, while the
            // content gets the exact inner height; every child is as wide as the padded width.
            child.measure(childWidth, isEdge(child) ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : childHeight);
        }
        View content = getContent();
        if (free) {
            height = getPaddingTop() + getPaddingBottom() + (content == null ? 0 : content.getMeasuredHeight());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child.getMeasuredHeight();
            if (header != null && child == header.getView(getContext())) {
                // The header ends at the top padding and the footer starts at the bottom padding,
                // so both stay out of the visible area until the layout scrolls to them.
                child.layout(left, top - h, right, top);
            } else if (footer != null && child == footer.getView(getContext())) {
                child.layout(left, bottom, right, bottom + h);
            } else {
                child.layout(left, top, right, top + h);
            }
        }
    }
}
