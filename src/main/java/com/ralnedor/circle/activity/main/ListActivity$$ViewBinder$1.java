/*
 * Click listener for the back button that forwards each debounced click to the target activity's
 * onBtnBackClick, which finishes it.
 */
package com.ralnedor.circle.activity.main;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ListActivity$$ViewBinder$1 extends DebouncingOnClickListener {
  final ListActivity$$ViewBinder binder;

  final ListActivity target;

  ListActivity$$ViewBinder$1(ListActivity$$ViewBinder binder, ListActivity target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View p0) {
    target.onBtnBackClick();
  }
}
