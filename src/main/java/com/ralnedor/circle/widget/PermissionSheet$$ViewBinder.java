/*
 * Wires a PermissionSheet to its inflated layout. bind looks up six button views in the source,
 * stores each on the target as a TextView, and attaches a listener that calls the matching sheet
 * method. It then loads two drawables and eight strings from the source's resources into the
 * target. unbind clears only the six view fields, so the drawables and strings stay set after the
 * view is gone.
 */
package com.ralnedor.circle.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class PermissionSheet$$ViewBinder<T extends PermissionSheet> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// Each lookup uses findRequiredView, so a layout missing any of the six ids fails here
		// with the description naming the field and method. The view is cast to TextView before
		// its listener is attached, so a wrong view type also fails before any listener exists.
		View view;
		view = (View) finder.findRequiredView(source, R.id.btnPermissionReport, "field 'btnPermissionReport' and method 'onReportClick'");
		target.btnPermissionReport = (TextView) finder.castView(view, R.id.btnPermissionReport, "field 'btnPermissionReport'");
		view.setOnClickListener(new PermissionSheet$$ViewBinder$1(this, target));
		view = (View) finder.findRequiredView(source, R.id.btnPermissionForbidden, "field 'btnPermissionForbidden' and method 'onForbiddenClick'");
		target.btnPermissionForbidden = (TextView) finder.castView(view, R.id.btnPermissionForbidden, "field 'btnPermissionForbidden'");
		view.setOnClickListener(new PermissionSheet$$ViewBinder$2(this, target));
		view = (View) finder.findRequiredView(source, R.id.btnPermissionKickRoom, "field 'btnPermissionKickRoom' and method 'onKickRoomClick'");
		target.btnPermissionKickRoom = (TextView) finder.castView(view, R.id.btnPermissionKickRoom, "field 'btnPermissionKickRoom'");
		view.setOnClickListener(new PermissionSheet$$ViewBinder$3(this, target));
		view = (View) finder.findRequiredView(source, R.id.btnPermissionKickCircle, "field 'btnPermissionKickCircle' and method 'onKickCircleClick'");
		target.btnPermissionKickCircle = (TextView) finder.castView(view, R.id.btnPermissionKickCircle, "field 'btnPermissionKickCircle'");
		view.setOnClickListener(new PermissionSheet$$ViewBinder$4(this, target));
		view = (View) finder.findRequiredView(source, R.id.btnPermissionManager, "field 'btnPermissionManager' and method 'onManagerClick'");
		target.btnPermissionManager = (TextView) finder.castView(view, R.id.btnPermissionManager, "field 'btnPermissionManager'");
		view.setOnClickListener(new PermissionSheet$$ViewBinder$5(this, target));
		view = (View) finder.findRequiredView(source, R.id.btnPermissionStop, "field 'btnPermissionStop' and method 'onStopClick'");
		target.btnPermissionStop = (TextView) finder.castView(view, R.id.btnPermissionStop, "field 'btnPermissionStop'");
		view.setOnClickListener(new PermissionSheet$$ViewBinder$6(this, target));

		// Resources come from the context the finder derives from source. They are reloaded on
		// every bind and do not depend on the views found above.
		Context context = finder.getContext(source);
		Resources res = context.getResources();
		target.drawForbidden = res.getDrawable(R.drawable.selector_permission_forbidden);
		target.drawUnforbidden = res.getDrawable(R.drawable.selector_permission_unforbidden);
		target.strReport = res.getString(R.string.permission_report);
		target.strForbidden = res.getString(R.string.permission_forbidden);
		target.strUnforbidden = res.getString(R.string.permission_unforbidden);
		target.strKickRoom = res.getString(R.string.permission_kick_room);
		target.strKickCirle = res.getString(R.string.permission_kick_circle);
		target.strSetManager = res.getString(R.string.permission_set_manager);
		target.strCancelManager = res.getString(R.string.permission_cancel_manager);
		target.strStopLive = res.getString(R.string.permission_stop_live);

	}
	@Override
	public void unbind(T target) {
		// Nulling the views lets code that outlives the view, such as
		// PermissionSheetUserRoleCallback, detect a destroyed view by checking for null.
		target.btnPermissionReport = null;
		target.btnPermissionForbidden = null;
		target.btnPermissionKickRoom = null;
		target.btnPermissionKickCircle = null;
		target.btnPermissionManager = null;
		target.btnPermissionStop = null;
	}
}
