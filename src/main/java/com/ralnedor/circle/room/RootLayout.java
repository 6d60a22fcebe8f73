/*
 * Holds the room's pages in a horizontal pager whose adapter serves a fixed array of ready-made
 * views. Every page is kept attached, and a single flag decides whether the pager reacts to
 * touches at all.
 */
package com.ralnedor.circle.room;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The room's pages, swiped sideways: the menu page (0) and the room itself (1). Swiping is off while the layout
 * is disabled (while the chat input is shown).
 */
public class RootLayout extends ViewPager {
    /**
     * Read by both touch overrides; while false the pager neither starts nor continues a drag, so
     * touches reach only the child views.
     */
    private boolean layoutEnabled = true;

    public RootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Positions follow argument order; calling again installs a new adapter over the new array.
     */
    public void setPages(final View... pages) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, so identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view goes into the container and is also returned as its key, which is what
                // isViewFromObject compares against.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A limit equal to the page count keeps every page instantiated, so page views keep their
        // state when swiped away.
        setOffscreenPageLimit(pages.length);
    }

    public void setLayoutEnabled(boolean enabled) {
        layoutEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit: when disabled the super call is skipped entirely, so no drag tracking
        // begins.
        return layoutEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return layoutEnabled && super.onTouchEvent(event);
    }
}
