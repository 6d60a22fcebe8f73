/*
 * Binds a MainActivity's radio group and premiere button into its fields by id and attaches the
 * premiere click listener; unbind clears both fields but leaves the listener set.
 */
package com.ralnedor.circle.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    // One lookup serves both the field and the click listener, so the description names both.
    view = finder.findRequiredView(source, R.id.btnPremiere, "field 'btnPremiere' and method 'onBtnPremiereClick'");
    target.btnPremiere = finder.castView(view, R.id.btnPremiere, "field 'btnPremiere'");
    view.setOnClickListener(new MainActivity$$ViewBinder$1(this, target));
  }

  @Override
  public void unbind(T target) {
    target.radioGroup = null;
    target.btnPremiere = null;
  }
}
