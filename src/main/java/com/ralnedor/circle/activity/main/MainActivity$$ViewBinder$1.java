/*
 * Click listener for the premiere button that forwards each debounced click to the activity's
 * onBtnPremiereClick, which opens the start-live popup.
 */
package com.ralnedor.circle.activity.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MainActivity$$ViewBinder$1 extends DebouncingOnClickListener {
  final MainActivity$$ViewBinder binder;

  final MainActivity target;

  MainActivity$$ViewBinder$1(MainActivity$$ViewBinder binder, MainActivity target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View p0) {
    target.onBtnPremiereClick();
  }
}
