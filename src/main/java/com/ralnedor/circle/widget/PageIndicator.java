/*
 * Shows a row of indicator images, one per page, and marks the current page by setting its image
 * view selected, so a state selector drawable can draw it differently. setPageCount adds the
 * images and selects page 0, and setCurrentPage moves the mark. The image comes from the first
 * attribute of the PageIndicator styleable, or from a default selector when there are no
 * attributes.
 */
package com.ralnedor.circle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnedor.circle.R;

public class PageIndicator extends LinearLayout {
    private int currentPage = 0;
    private int indicatorDrawable = 0;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inserts the new views at positions 0 to pageCount-1, ahead of any existing children. It adds
     * none when pageCount is 0 or less.
     */
    public void setPageCount(int pageCount) {
        for (int index = 0; index < pageCount; ++index) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(indicatorDrawable);
            addView(view, index, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setCurrentPage(0);
    }

    public void setCurrentPage(int page) {
        // Out-of-range pages are ignored. With 3 children, setCurrentPage(5) and
        // setCurrentPage(-1) change nothing, while setCurrentPage(2) deselects child 0 and selects
        // child 2.
        if (page < 0 || page >= getChildCount()) return;
        // This skips the deselect when children were removed and currentPage no longer indexes
        // one.
        if (currentPage < getChildCount()) getChildAt(currentPage).setSelected(false);
        getChildAt(page).setSelected(true);
        currentPage = page;
    }

    public int getCurrentPage(){
        return currentPage;
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle, int defRes) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator, defStyle, defRes);
            indicatorDrawable = ta.getResourceId(0, R.drawable.selector_page_indicator);
            ta.recycle();
        } else indicatorDrawable = R.drawable.selector_page_indicator;
    }
}
