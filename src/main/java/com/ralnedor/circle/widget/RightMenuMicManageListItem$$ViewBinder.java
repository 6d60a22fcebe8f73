/*
 * Connects the eight @Bind fields of RightMenuMicManageListItem to their views, and clears them
 * again, through ButterKnife's ViewBinder interface.
 */
package com.ralnedor.circle.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class RightMenuMicManageListItem$$ViewBinder<T extends com.ralnedor.circle.widget.RightMenuMicManageListItem> implements ButterKnife.ViewBinder<T> {

    /**
     * Each field is looked up by id in source with findRequiredView, which throws when the view is
     * missing, then cast by castView to the field's type; the quoted field name goes into the
     * error text. A layout lacking any of the eight ids fails the whole bind.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Fields are assigned in order, so a failure partway leaves the earlier fields set.
        target.mAvatar = finder.castView((View) finder.findRequiredView(source, R.id.widget_item_mic_manage_avatar, "field 'mAvatar'"), R.id.widget_item_mic_manage_avatar, "field 'mAvatar'");
        target.mAvatarTag = finder.castView((View) finder.findRequiredView(source, R.id.widget_item_mic_manage_avatar_tag, "field 'mAvatarTag'"), R.id.widget_item_mic_manage_avatar_tag, "field 'mAvatarTag'");
        target.mName = finder.castView((View) finder.findRequiredView(source, R.id.widget_item_mic_manage_name, "field 'mName'"), R.id.widget_item_mic_manage_name, "field 'mName'");
        target.mTime = finder.castView((View) finder.findRequiredView(source, R.id.widget_item_mic_manage_time, "field 'mTime'"), R.id.widget_item_mic_manage_time, "field 'mTime'");
        target.mButton1 = finder.castView((View) finder.findRequiredView(source, R.id.widget_item_mic_manage_button1, "field 'mButton1'"), R.id.widget_item_mic_manage_button1, "field 'mButton1'");
        target.mButton2 = finder.castView((View) finder.findRequiredView(source, R.id.widget_item_mic_manage_button2, "field 'mButton2'"), R.id.widget_item_mic_manage_button2, "field 'mButton2'");
        target.mImgButton = finder.castView((View) finder.findRequiredView(source, R.id.widget_item_mic_manage_img_button, "field 'mImgButton'"), R.id.widget_item_mic_manage_img_button, "field 'mImgButton'");
        target.mDelete = finder.castView((View) finder.findRequiredView(source, R.id.widget_item_mic_manage_delete, "field 'mDelete'"), R.id.widget_item_mic_manage_delete, "field 'mDelete'");
    }

    /**
     * Nulls every bound field; afterwards setCanStop sees a null mButton1 and only records the
     * flag.
     */
    @Override
    public void unbind(T target) {
        target.mAvatar = null;
        target.mAvatarTag = null;
        target.mName = null;
        target.mTime = null;
        target.mButton1 = null;
        target.mButton2 = null;
        target.mImgButton = null;
        target.mDelete = null;
    }
}
