/*
 * Connects a MenuManager's view fields and click handlers to the views of a layout, and later
 * clears those fields. bind looks up each required view by id through the Finder, casts it into
 * the matching field on the target, attaches click listeners to the join button, the anchor
 * container and the owner container, and then loads two drawables from the source's resources.
 * unbind nulls the same fifteen view fields. It leaves the two drawables and the attached click
 * listeners in place. bind must run before the target reads any of these fields.
 */
package com.ralnedor.circle.room.manager;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;
import com.ralnedor.circle.widget.CircleImageView;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;

public class MenuManager$$ViewBinder<T extends MenuManager> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root the Finder searches. Each lookup is required, so a layout without one of
   * these ids stops binding with an error naming the quoted field or method.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView assigns the found view to the field's declared type. A view whose class does not
    // match that field fails at this step.
    view = finder.findRequiredView(source, R.id.tvQuanziName, "field 'tvQuanziName'");
    target.tvQuanziName = finder.castView(view, R.id.tvQuanziName, "field 'tvQuanziName'");
    view = finder.findRequiredView(source, R.id.tvQuanziNotice, "field 'tvQuanziNotice'");
    target.tvQuanziNotice = finder.castView(view, R.id.tvQuanziNotice, "field 'tvQuanziNotice'");
    view = finder.findRequiredView(source, R.id.ivOwerAvatar, "field 'ivOwerAvatar'");
    target.ivOwerAvatar = finder.castView(view, R.id.ivOwerAvatar, "field 'ivOwerAvatar'");
    view = finder.findRequiredView(source, R.id.tvOwnerName, "field 'tvOwnerName'");
    target.tvOwnerName = finder.castView(view, R.id.tvOwnerName, "field 'tvOwnerName'");
    // The join button gets both a field and a click listener. The listener is built with this
    // binder and the target, so clicks are routed back to the target's own handler.
    view = finder.findRequiredView(source, R.id.btnJoinApply, "field 'btnJoinApply' and method 'onJoinClick'");
    target.btnJoinApply = finder.castView(view, R.id.btnJoinApply, "field 'btnJoinApply'");
    view.setOnClickListener(new MenuManagerViewBinderJoinClickListener(this, target));
    // The anchor container also gets both a field and a click listener, bound the same way as the
    // join button.
    view = finder.findRequiredView(source, R.id.anchorContainer, "field 'anchorContainer' and method 'onAnchorContainerClick'");
    target.anchorContainer = finder.castView(view, R.id.anchorContainer, "field 'anchorContainer'");
    view.setOnClickListener(new MenuManagerViewBinderAnchorClickListener(this, target));
    view = finder.findRequiredView(source, R.id.ivAnchorAvatar, "field 'ivAnchorAvatar'");
    target.ivAnchorAvatar = finder.castView(view, R.id.ivAnchorAvatar, "field 'ivAnchorAvatar'");
    view = finder.findRequiredView(source, R.id.tvAnchorName, "field 'tvAnchorName'");
    target.tvAnchorName = finder.castView(view, R.id.tvAnchorName, "field 'tvAnchorName'");
    view = finder.findRequiredView(source, R.id.radioAudience, "field 'radioAudience'");
    target.radioAudience = finder.castView(view, R.id.radioAudience, "field 'radioAudience'");
    view = finder.findRequiredView(source, R.id.radioMember, "field 'radioMember'");
    target.radioMember = finder.castView(view, R.id.radioMember, "field 'radioMember'");
    view = finder.findRequiredView(source, R.id.radioMic, "field 'radioMic'");
    target.radioMic = finder.castView(view, R.id.radioMic, "field 'radioMic'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tv_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeLayout'");
    target.swipeLayout = finder.castView(view, R.id.swipeLayout, "field 'swipeLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    // The owner container has no field on the target. Only its click listener is attached, so
    // nothing refers to this view after bind returns.
    view = finder.findRequiredView(source, R.id.ownerContainer, "method 'onOwnerContainerClick'");
    view.setOnClickListener(new MenuManagerViewBinderOwnerClickListener(this, target));
    // The two drawables are loaded through the Context that the Finder derives from source, not
    // from any of the views found above.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.boy = res.getDrawable(R.drawable.ic_boy);
    target.girl = res.getDrawable(R.drawable.ic_girl);
  }

  /**
   * Only the view fields are cleared here. boy, girl and the click listeners set in bind are left
   * as they are.
   */
  @Override public void unbind(T target) {
    target.tvQuanziName = null;
    target.tvQuanziNotice = null;
    target.ivOwerAvatar = null;
    target.tvOwnerName = null;
    target.btnJoinApply = null;
    target.anchorContainer = null;
    target.ivAnchorAvatar = null;
    target.tvAnchorName = null;
    target.radioAudience = null;
    target.radioMember = null;
    target.radioMic = null;
    target.radioGroup = null;
    target.tvDescription = null;
    target.swipeLayout = null;
    target.listView = null;
  }
}
