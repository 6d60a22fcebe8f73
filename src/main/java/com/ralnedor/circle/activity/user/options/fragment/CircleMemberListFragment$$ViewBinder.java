/*
 * Reads one color, four drawables and four strings from the Resources of the context that the
 * Finder resolves for the source. It assigns each value straight to the matching field of the
 * target fragment, so those fields must not be private for this to compile.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.content.res.Resources;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class CircleMemberListFragment$$ViewBinder<T extends CircleMemberListFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        Resources res = finder.getContext(source).getResources();

        target.colorBlue = res.getColor(R.color.defaultButtonBackground);

        target.girl = res.getDrawable(R.drawable.ic_girl);

        target.boy = res.getDrawable(R.drawable.ic_boy);

        target.btnBgWhite = res.getDrawable(R.drawable.selector_button_bg_two);

        target.btnBgBlue = res.getDrawable(R.drawable.selector_button_bg_default);

        target.strManager = res.getString(R.string.manager);

        target.strKickCircle = res.getString(R.string.circleMemberManage003);

        target.strStopManage = res.getString(R.string.circleMemberManage002);

        target.strSetManage = res.getString(R.string.circleMemberManage001);
    }

    /**
     * Nothing is released here because only resource values were bound, not views or listeners.
     */
    @Override
    public void unbind(T target) {
    }

}
