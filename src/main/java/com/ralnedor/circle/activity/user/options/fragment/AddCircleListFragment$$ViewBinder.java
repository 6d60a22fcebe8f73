/*
 * Copies one color, two drawables and four strings from the app resources into fields of an
 * AddCircleListFragment. The resources come from the context that the ButterKnife finder resolves
 * for the source. The fields are filled once in bind, and unbind has nothing to release.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class AddCircleListFragment$$ViewBinder<T extends AddCircleListFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The context comes from the source object rather than the target, so the same binder
        // works whatever object the finder is given.
        Context context = finder.getContext(source);
        Resources res = context.getResources();

        // Find and assign color resources.
        target.colorBlue = res.getColor(R.color.defaultButtonBackground);

        // Find and assign drawable resources.
        target.btnBgWhite = res.getDrawable(R.drawable.selector_button_bg_two);
        target.btnBgBlue = res.getDrawable(R.drawable.selector_button_bg_default);

        // Find and assign string resources.
        target.strAllThrough = res.getString(R.string.addCircleManage002);
        target.strAllRefuse = res.getString(R.string.addCircleManage003);
        target.strThrough = res.getString(R.string.addCircleManage004);
        target.strRefuse = res.getString(R.string.addCircleManage005);
    }

    /**
     * The bound values are resource objects rather than views, so there are no references to clear
     * here.
     */
    @Override
    public void unbind(T target) {
    }

}
