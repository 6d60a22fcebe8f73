/*
 * Connects the settings screen's layout to its activity: bind finds each view by id in source,
 * casts it to TextView and stores it in the matching field on target. For the eight clickable rows
 * it also attaches a listener that calls the target's handler method. unbind nulls the same twelve
 * fields that bind set, so bind has to run before the fields are used and unbind once the views
 * are dropped.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;

public class SettingsActivity$$ViewBinder<T extends com.ralnedor.circle.activity.user.options.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every row that needs both a field and a click handler, so the listener goes on
    // the same view instance that was just stored in the field.
    View view;
    // The description string goes into the error raised when the id is missing from source, naming
    // both the field and the handler that depend on it.
    view = finder.findRequiredView(source, R.id.tvAccount, "field 'tvAccount' and method 'onAccountClick'");
    // castView carries the same id and field name so a failed cast to TextView can report which
    // field it was.
    target.tvAccount = (TextView) finder.castView(view, R.id.tvAccount, "field 'tvAccount'");
    // The debouncing listener suppresses rapid repeat taps, so a double tap on a row runs
    // onAccountClick once rather than opening the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAccountClick();
      }
    });
    // Display-only rows such as tvPhone get no listener, so the lookup and cast are done in one
    // expression and the shared view variable is left untouched.
    target.tvPhone = (TextView) finder.castView(finder.findRequiredView(source, R.id.tvPhone, "field 'tvPhone'"), R.id.tvPhone, "field 'tvPhone'");
    view = finder.findRequiredView(source, R.id.tvNetSetting, "field 'tvNetSetting' and method 'tvNetSettingClick'");
    target.tvNetSetting = (TextView) finder.castView(view, R.id.tvNetSetting, "field 'tvNetSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tvNetSettingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvMsgSetting, "field 'tvMsgSetting' and method 'tvMsgSettingClick'");
    target.tvMsgSetting = (TextView) finder.castView(view, R.id.tvMsgSetting, "field 'tvMsgSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tvMsgSettingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvCacheSetting, "field 'tvCacheSetting' and method 'tvCacheSettingClick'");
    target.tvCacheSetting = (TextView) finder.castView(view, R.id.tvCacheSetting, "field 'tvCacheSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tvCacheSettingClick();
      }
    });
    target.tvCacheSize = (TextView) finder.castView(finder.findRequiredView(source, R.id.tvCacheSize, "field 'tvCacheSize'"), R.id.tvCacheSize, "field 'tvCacheSize'");
    view = finder.findRequiredView(source, R.id.tvAbout, "field 'tvAbout' and method 'tvAboutClick'");
    target.tvAbout = (TextView) finder.castView(view, R.id.tvAbout, "field 'tvAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tvAboutClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvModifyPsw, "field 'tvModifyPsw' and method 'tvModifyPswClick'");
    target.tvModifyPsw = (TextView) finder.castView(view, R.id.tvModifyPsw, "field 'tvModifyPsw'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tvModifyPswClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tvQuit, "field 'tvQuit' and method 'tvQuitClick'");
    target.tvQuit = (TextView) finder.castView(view, R.id.tvQuit, "field 'tvQuit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tvQuitClick();
      }
    });
    // The layout id uses underscores while the field is camel-cased, so the id and the field name
    // are matched by the binding here and not by their spelling.
    view = finder.findRequiredView(source, R.id.setting_version, "field 'settingVersion' and method 'onCheckVersionClick'");
    target.settingVersion = (TextView) finder.castView(view, R.id.setting_version, "field 'settingVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCheckVersionClick();
      }
    });
    target.settingVersionNew = (TextView) finder.castView(finder.findRequiredView(source, R.id.setting_version_new, "field 'settingVersionNew'"), R.id.setting_version_new, "field 'settingVersionNew'");
    target.conditionValue = (TextView) finder.castView(finder.findRequiredView(source, R.id.condition_value, "field 'conditionValue'"), R.id.condition_value, "field 'conditionValue'");
  }

  /**
   * Nulling the fields lets the activity drop its view references; after this any access to these
   * fields in the target throws a NullPointerException.
   */
  @Override public void unbind(T target) {
    target.tvAccount = null;
    target.tvPhone = null;
    target.tvNetSetting = null;
    target.tvMsgSetting = null;
    target.tvCacheSetting = null;
    target.tvCacheSize = null;
    target.tvAbout = null;
    target.tvModifyPsw = null;
    target.tvQuit = null;
    target.settingVersion = null;
    target.settingVersionNew = null;
    target.conditionValue = null;
  }
}
