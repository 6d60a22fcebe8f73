/*
 * Every position, view type and view holder passes through unchanged to the inner adapter. An
 * observer registered in the constructor repeats the inner adapter's whole-set and range notices
 * on the wrapper, so a RecyclerView bound to the wrapper sees the inner adapter's changes.
 */
package com.ralnedor.foundation.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter that hands every call to an inner adapter and passes its change notices on.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerViewAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter inner;

    public RecyclerViewAdapterWrapper(RecyclerView.Adapter inner) {
        this.inner = inner;
        // Registered once for the wrapper's life. The RecyclerView listens only to the wrapper, so
        // without this it would keep showing stale rows after the inner adapter changes.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start, count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start, count);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        inner.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }
}
