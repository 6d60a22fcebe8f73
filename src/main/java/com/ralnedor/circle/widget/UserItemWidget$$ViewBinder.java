/*
 * Connects the nine @Bind fields of UserItemWidget to views found by id in source, and clears them
 * on unbind, through ButterKnife's ViewBinder interface.
 */
package com.ralnedor.circle.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class UserItemWidget$$ViewBinder<T extends com.ralnedor.circle.widget.UserItemWidget> implements ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView throws when an id is missing, and castView throws when the view is not of
     * the field's type; the quoted field name goes into that error. Fields are set in order, so a
     * failure leaves the earlier ones assigned.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.ivAudienceAvatar = finder.castView((View) finder.findRequiredView(source, R.id.ivAudienceAvatar, "field 'ivAudienceAvatar'"), R.id.ivAudienceAvatar, "field 'ivAudienceAvatar'");
        target.tvAudienceTag = finder.castView((View) finder.findRequiredView(source, R.id.tvAudienceTag, "field 'tvAudienceTag'"), R.id.tvAudienceTag, "field 'tvAudienceTag'");
        target.tvAudienceName = finder.castView((View) finder.findRequiredView(source, R.id.tvAudienceName, "field 'tvAudienceName'"), R.id.tvAudienceName, "field 'tvAudienceName'");
        // tvAudienceLevel is bound to the ivAudienceLevel id; the field name and the id differ.
        target.tvAudienceLevel = finder.castView((View) finder.findRequiredView(source, R.id.ivAudienceLevel, "field 'tvAudienceLevel'"), R.id.ivAudienceLevel, "field 'tvAudienceLevel'");
        target.ivAudienceSex = finder.castView((View) finder.findRequiredView(source, R.id.ivAudienceSex, "field 'ivAudienceSex'"), R.id.ivAudienceSex, "field 'ivAudienceSex'");
        target.tvSign = finder.castView((View) finder.findRequiredView(source, R.id.tvSign, "field 'tvSign'"), R.id.tvSign, "field 'tvSign'");
        target.addDate = finder.castView((View) finder.findRequiredView(source, R.id.add_circle_date, "field 'addDate'"), R.id.add_circle_date, "field 'addDate'");
        target.btnStop = finder.castView((View) finder.findRequiredView(source, R.id.btnStop, "field 'btnStop'"), R.id.btnStop, "field 'btnStop'");
        target.btnKickOut = finder.castView((View) finder.findRequiredView(source, R.id.btnKickOut, "field 'btnKickOut'"), R.id.btnKickOut, "field 'btnKickOut'");
    }

    /**
     * Nulls all nine fields, so UserItemWidget's getters return null afterwards.
     */
    @Override
    public void unbind(T target) {
        target.ivAudienceAvatar = null;
        target.tvAudienceTag = null;
        target.tvAudienceName = null;
        target.tvAudienceLevel = null;
        target.ivAudienceSex = null;
        target.tvSign = null;
        target.addDate = null;
        target.btnStop = null;
        target.btnKickOut = null;
    }
}
