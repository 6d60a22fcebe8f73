/*
 * Wraps whatever ListAdapter is set in a HeaderAdapter that puts one full grid row of cells before
 * the items for each header added. The first cell of each such row returns the header's
 * FrameLayout, which measures itself as wide as the grid's content area. The other cells of the
 * row return blank views as tall as that header. The adapter reads the shared header list live,
 * and the column count it splits rows by is refreshed from the grid after every measure pass, with
 * a notice to the grid when it changes.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows header views above the items, each spanning the whole row.
 * A header takes the first cell of its row, measured as wide as the grid; the other cells of the row stay empty.
 */
public class HeaderAndFooterGridView extends GridView {
    private final List<FrameLayout> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public HeaderAndFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the view so its width can be forced: the grid offers one column's width, but the
     * FrameLayout ignores it and takes the grid's width minus its horizontal padding. Headers
     * added before setAdapter need no notice, because the adapter reads the list each time it
     * counts.
     */
    public void addHeaderView(View view) {
        FrameLayout row = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = HeaderAndFooterGridView.this.getMeasuredWidth() - HeaderAndFooterGridView.this.getPaddingLeft()
                        - HeaderAndFooterGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        row.addView(view);
        headers.add(row);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure so the grid has worked out its columns; the floor of 1 keeps
        // the division and modulo in getView off zero or negative counts.
        int columns = Math.max(1, getNumColumns());
        if (headerAdapter != null && headerAdapter.columns != columns) {
            headerAdapter.columns = columns;
            headerAdapter.notifyDataSetChanged();
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        final ListAdapter inner;
        /**
         * Only a starting value; onMeasure replaces it once the grid has measured.
         */
        int columns = Math.max(1, getNumColumns());

        HeaderAdapter(ListAdapter inner) {
            this.inner = inner;
            // Inner changes are passed on so the grid fetches the shifted positions again.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Two headers in three columns give 6 header cells: positions 0 to 5 belong to the
         * headers, and position 6 maps to inner position 0.
         */
        int headerCells() {
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : inner.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells and their blank fillers are never enabled, so they take no item clicks.
            return position >= headerCells() && inner.isEnabled(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headers.isEmpty() && inner.areAllItemsEnabled();
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // -2: AdapterView's (hidden) header-or-footer type, which the grid never recycles (as ListView's headers)
            return position < headerCells() ? -2 : inner.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return inner.getView(position - headerCells(), convertView, parent);
            }
            // With 3 columns, position 3 is row 1, cell 0, so it returns the second header itself;
            // position 4 is row 1, cell 1, a filler for that header.
            final FrameLayout row = headers.get(position / columns);
            if (position % columns == 0) {
                return row;
            }
            // an empty cell as high as its row's header, so the grid's rows line up
            return new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
                }
            };
        }
    }
}
