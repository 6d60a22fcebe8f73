/*
 * Tracks whether the fragment is visible to the user, runs the subclass's loadData the first time
 * it becomes visible, and calls the onInvisible hook when it is hidden.
 */
package com.ralnedor.circle.activity.main;

import android.support.v4.app.Fragment;

public abstract class LazyFragment extends Fragment {

    protected boolean visible;

    /**
     * True until loadData has run once; it is never set back, so later visibility changes do not
     * load again.
     */
    private boolean needLoad = true;

    /**
     * 在这里实现Fragment数据的缓加载.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visible = true;
            lazyLoad();
        } else {
            visible = false;
            onInvisible();
        }
    }

    protected void lazyLoad(){
        if (needLoad) {
            loadData();
            needLoad = false;
        }
    }

    protected void onInvisible(){};

    /**
     * 要实现的功能在这里.
     */
    protected abstract void loadData();
}
