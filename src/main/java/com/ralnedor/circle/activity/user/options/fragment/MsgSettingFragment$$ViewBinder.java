/*
 * Wires MsgSettingFragment's six switches to its fields and its checked-change handlers. bind
 * looks up each view by id in source, stores it in the matching field of target, and then attaches
 * a listener that forwards the new checked flag to that target's handler. unbind clears the same
 * six fields. bind has to run on the inflated content before the fragment touches its switch
 * fields.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class MsgSettingFragment$$ViewBinder<T extends MsgSettingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: findRequiredView throws, naming the quoted field and method, when
   * source has no view with that id. A layout missing any of the six ids therefore fails here
   * instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_my_circle_living, "field 'settingMyCircleLiving' and method 'onMyCircleLiveClick'");
    // castView checks the view against the field's SwitchCompat type. The CompoundButton cast
    // below relies on SwitchCompat being a CompoundButton subclass.
    target.settingMyCircleLiving = finder.castView(view, R.id.setting_my_circle_living, "field 'settingMyCircleLiving'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // CompoundButton notifies this listener whenever the checked state actually changes,
        // including from setChecked calls in code, not only from user taps.
        target.onMyCircleLiveClick(checked);
      }
    });
    // The field is assigned before the listener is attached, so a handler that reads its own
    // switch field already finds it set.
    view = finder.findRequiredView(source, R.id.setting_add_circle, "field 'settingAddCircle' and method 'onMyJoinedCircleLiveClick'");
    target.settingAddCircle = finder.castView(view, R.id.setting_add_circle, "field 'settingAddCircle'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onMyJoinedCircleLiveClick(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_focused_anchor, "field 'settingFocusedAnchor' and method 'onMyFousedLiveClick'");
    target.settingFocusedAnchor = finder.castView(view, R.id.setting_focused_anchor, "field 'settingFocusedAnchor'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onMyFousedLiveClick(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_be_focus, "field 'settingBeFocus' and method 'onBeFousedLiveClick'");
    target.settingBeFocus = finder.castView(view, R.id.setting_be_focus, "field 'settingBeFocus'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onBeFousedLiveClick(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_voice, "field 'settingVoice' and method 'onVoiceCheckedChanged'");
    target.settingVoice = finder.castView(view, R.id.setting_voice, "field 'settingVoice'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onVoiceCheckedChanged(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_vibration, "field 'settingVibration' and method 'onVibrationPlayCheckedChanged'");
    target.settingVibration = finder.castView(view, R.id.setting_vibration, "field 'settingVibration'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onVibrationPlayCheckedChanged(checked);
      }
    });
  }

  /**
   * Only the fields are nulled; the listeners added in bind stay on the views and keep a reference
   * to target.
   */
  @Override public void unbind(T target) {
    target.settingMyCircleLiving = null;
    target.settingAddCircle = null;
    target.settingFocusedAnchor = null;
    target.settingBeFocus = null;
    target.settingVoice = null;
    target.settingVibration = null;
  }
}
