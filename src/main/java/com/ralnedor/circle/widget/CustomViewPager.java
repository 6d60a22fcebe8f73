/*
 * ViewPager whose swipe paging can be turned off at runtime. When noScroll is true, both touch
 * handling and touch interception return false, so a drag neither changes the page nor is taken
 * from child views. Programmatic paging through setCurrentItem and scrollTo still goes straight to
 * ViewPager.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *
 *Description  自定义的ViewPage，通过这个类的处理可能将屏蔽掉滑动的效果
 *
 */
public class CustomViewPager extends ViewPager {

    /**
     * False by default, so the pager behaves like a plain ViewPager until setNoScroll(true) is
     * called.
     */
    private boolean noScroll = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
       super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return noScroll ? false : super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves horizontal drags to the child views.
        return noScroll ? false : super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
