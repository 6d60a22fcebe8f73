/*
 * Caches child views per container in a SparseArray kept as the container's tag, so that tag must
 * be unset or already this cache.
 */
package com.ralnedor.foundation.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    public ViewHolder() {
    }

    public static <T extends View> T findView(View container, int viewId) {
        SparseArray views = (SparseArray)container.getTag();
        if(views == null) {
            views = new SparseArray();
            container.setTag(views);
        }

        //noinspection unchecked
        T view = (T) views.get(viewId);
        // A miss, including a cached null, falls back to findViewById.
        if(view == null) {
            view = (T)container.findViewById(viewId);
            views.put(viewId, view);
        }

        return view;
    }
}
