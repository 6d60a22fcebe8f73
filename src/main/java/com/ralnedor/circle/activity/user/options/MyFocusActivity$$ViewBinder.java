/*
 * Fills the annotated fields of a MyFocusActivity after its layout is set. Five views are looked
 * up by id in the source and cast to their field types, then two drawables and two strings are
 * loaded from the source's resources. unbind clears only the view fields, so the drawables and
 * strings stay set on the target.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;
import com.ralnedor.circle.widget.SlideListView;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;

public class MyFocusActivity$$ViewBinder<T extends MyFocusActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
   // findRequiredView fails with the quoted field description when the id is absent, so every one
   // of these ids must exist in the inflated content view.
   target.myFocusList = (ListView) finder.castView((View)finder.findRequiredView(source, R.id.my_focus_list, "field 'myFocusList'"), R.id.my_focus_list, "field 'myFocusList'");
   target.swipeLayout = (SwipeToRefreshLayout) finder.castView((View)finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeLayout'"), R.id.swipeLayout, "field 'swipeLayout'");
   target.emptyView = (ScrollView) finder.castView((View)finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'"), R.id.emptyView, "field 'emptyView'");
   target.homeText = (LinearLayout) finder.castView((View)finder.findRequiredView(source, R.id.jump_home_hint, "field 'homeText'"), R.id.jump_home_hint, "field 'homeText'");
   target.lvRecommended = (SlideListView) finder.castView((View)finder.findRequiredView(source, R.id.lvRecommended, "field 'lvRecommended'"), R.id.lvRecommended, "field 'lvRecommended'");
   // Resources come from the context of the same source the views were found in.
   Context context = finder.getContext(source);
   Resources res = context.getResources();
   target.boy = res.getDrawable(R.drawable.ic_boy);
   target.girl = res.getDrawable(R.drawable.ic_girl);
   target.strCancel = res.getString(R.string.user_dialog_002_0);
   target.focus = res.getString(R.string.fans_btn_focus);
  }

  @Override
  public void unbind(T target) {
   target.myFocusList = null;
   target.swipeLayout = null;
   target.emptyView = null;
   target.homeText = null;
   target.lvRecommended = null;
  }
}
