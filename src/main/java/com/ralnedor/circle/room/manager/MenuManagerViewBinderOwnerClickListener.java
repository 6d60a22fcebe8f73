/*
 * Forwards a debounced click on the owner name to MenuManager.onOwnerContainerClick, keeping the
 * binder and manager it was created with.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MenuManagerViewBinderOwnerClickListener extends DebouncingOnClickListener {
  final MenuManager$$ViewBinder binder;
  final MenuManager manager;

  MenuManagerViewBinderOwnerClickListener(MenuManager$$ViewBinder binder, MenuManager manager) {
    this.binder = binder;
    this.manager = manager;
  }

  @Override public void doClick(View view) {
    manager.onOwnerContainerClick();
  }
}
