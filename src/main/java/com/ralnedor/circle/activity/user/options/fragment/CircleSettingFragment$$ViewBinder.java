/*
 * Binds ten views of a CircleSettingFragment's layout to its fields by id, and clears them again.
 * bind looks each id up with findRequiredView, which names the field in its error when the view is
 * missing, then casts it to the field's type with castView. unbind sets the same ten fields to
 * null, so the fragment holds no views afterwards.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

/**
 * T is bounded by CircleSettingFragment so that its fields can be assigned directly. Those fields
 * therefore cannot be private.
 */
public class CircleSettingFragment$$ViewBinder<T extends com.ralnedor.circle.activity.user.options.fragment.CircleSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps: find the required view, then cast it to the field's type.
    view = finder.findRequiredView(source, R.id.edit_cavator, "field 'cavator'");
    target.cavator = finder.castView(view, R.id.edit_cavator, "field 'cavator'");
    view = finder.findRequiredView(source, R.id.edit_cname, "field 'cname'");
    target.cname = finder.castView(view, R.id.edit_cname, "field 'cname'");
    view = finder.findRequiredView(source, R.id.edit_cbrief, "field 'cbrief'");
    target.cbrief = finder.castView(view, R.id.edit_cbrief, "field 'cbrief'");
    view = finder.findRequiredView(source, R.id.edit_cannouncement, "field 'cannouncement'");
    target.cannouncement = finder.castView(view, R.id.edit_cannouncement, "field 'cannouncement'");
    view = finder.findRequiredView(source, R.id.edit_ccondition, "field 'ccondition'");
    target.ccondition = finder.castView(view, R.id.edit_ccondition, "field 'ccondition'");
    view = finder.findRequiredView(source, R.id.edit_duration, "field 'duration'");
    target.duration = finder.castView(view, R.id.edit_duration, "field 'duration'");
    view = finder.findRequiredView(source, R.id.edit_cavator_img, "field 'headImg'");
    target.headImg = finder.castView(view, R.id.edit_cavator_img, "field 'headImg'");
    view = finder.findRequiredView(source, R.id.edit_cname_text, "field 'name'");
    target.name = finder.castView(view, R.id.edit_cname_text, "field 'name'");
    view = finder.findRequiredView(source, R.id.edit_ccondition_text, "field 'conditionValue'");
    target.conditionValue = finder.castView(view, R.id.edit_ccondition_text, "field 'conditionValue'");
    view = finder.findRequiredView(source, R.id.edit_duration_text, "field 'lengthValue'");
    target.lengthValue = finder.castView(view, R.id.edit_duration_text, "field 'lengthValue'");
  }

  /**
   * Clears the same ten fields as bind. A field added to bind must also be cleared here.
   */
  @Override public void unbind(T target) {
    target.cavator = null;
    target.cname = null;
    target.cbrief = null;
    target.cannouncement = null;
    target.ccondition = null;
    target.duration = null;
    target.headImg = null;
    target.name = null;
    target.conditionValue = null;
    target.lengthValue = null;
  }
}
