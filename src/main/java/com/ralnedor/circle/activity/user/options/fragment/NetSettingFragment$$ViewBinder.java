/*
 * Wires NetSettingFragment's three playback switches to its fields and handlers. For each id, bind
 * finds the required view in source, casts it into the target field, and attaches a listener that
 * forwards the checked flag to the matching handler. unbind nulls the three fields and leaves the
 * listeners on the views.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class NetSettingFragment$$ViewBinder<T extends NetSettingFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id makes findRequiredView throw with the quoted field and method names, so the
   * layout must contain all three switches.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_wifi_play, "field 'settingWifiPlay' and method 'onWifiPlayCheckedChanged'");
    target.settingWifiPlay = finder.castView(view, R.id.setting_wifi_play, "field 'settingWifiPlay'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onWifiPlayCheckedChanged(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_traffic_play, "field 'settingTrafficPlay' and method 'onTrafficPlayCheckedChanged'");
    target.settingTrafficPlay = finder.castView(view, R.id.setting_traffic_play, "field 'settingTrafficPlay'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onTrafficPlayCheckedChanged(checked);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_background_play, "field 'settingBackgroundPlay' and method 'onBackgroundPlayCheckedChanged'");
    target.settingBackgroundPlay = finder.castView(view, R.id.setting_background_play, "field 'settingBackgroundPlay'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onBackgroundPlayCheckedChanged(checked);
      }
    });
  }

  /**
   * Clears only the fields; the views keep their listeners and their reference to target.
   */
  @Override public void unbind(T target) {
    target.settingWifiPlay = null;
    target.settingTrafficPlay = null;
    target.settingBackgroundPlay = null;
  }
}
