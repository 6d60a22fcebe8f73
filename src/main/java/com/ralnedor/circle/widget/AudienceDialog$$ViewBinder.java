/*
 * Wires an AudienceDialog to its views: each field is looked up by id in the source, cast to its
 * declared type, and clickable views get debounced listeners that call the dialog's handler
 * methods. unbind clears the fields afterwards, so bind must run before the dialog touches any of
 * them.
 */
package com.ralnedor.circle.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;

// ButterKnife's binder for AudienceDialog's @Bind fields and @OnClick methods.
public class AudienceDialog$$ViewBinder<T extends AudienceDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T dialog, Object source) {
        // findRequiredView fails with the quoted description if the id is missing, and castView
        // fails the same way if the view's type does not match the field.
        dialog.tvUserId = finder.castView(finder.findRequiredView(source, R.id.tvUserId, "field 'tvUserId'"), R.id.tvUserId, "field 'tvUserId'");
        dialog.ivAudienceAvatar = finder.castView(finder.findRequiredView(source, R.id.ivAudienceAvatar, "field 'ivAudienceAvatar'"), R.id.ivAudienceAvatar, "field 'ivAudienceAvatar'");
        dialog.ivAudienceLevel = finder.castView(finder.findRequiredView(source, R.id.ivAudienceLevel, "field 'ivAudienceLevel'"), R.id.ivAudienceLevel, "field 'ivAudienceLevel'");
        dialog.ivStarLevel = finder.castView(finder.findRequiredView(source, R.id.ivStarLevel, "field 'ivStarLevel'"), R.id.ivStarLevel, "field 'ivStarLevel'");
        // The field ivSex is bound to the id ivAudienceSex; the names differ by design of the
        // layout.
        dialog.ivSex = finder.castView(finder.findRequiredView(source, R.id.ivAudienceSex, "field 'ivSex'"), R.id.ivAudienceSex, "field 'ivSex'");
        dialog.tvName = finder.castView(finder.findRequiredView(source, R.id.tvName, "field 'tvName'"), R.id.tvName, "field 'tvName'");
        dialog.tvAddress = finder.castView(finder.findRequiredView(source, R.id.tvAddress, "field 'tvAddress'"), R.id.tvAddress, "field 'tvAddress'");
        dialog.tvSign = finder.castView(finder.findRequiredView(source, R.id.tvSign, "field 'tvSign'"), R.id.tvSign, "field 'tvSign'");
        // One lookup serves both the field and the click listener for the live flag.
        View view = finder.findRequiredView(source, R.id.liveFlag, "field 'tvLive' and method 'onLiveFlagClick'");
        dialog.tvLive = finder.castView(view, R.id.liveFlag, "field 'tvLive'");
        // The debouncing listener ignores repeated taps in quick succession, so the handler does
        // not run twice for a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dialog.onLiveFlagClick();
            }
        });
        view = finder.findRequiredView(source, R.id.btnAction, "field 'btnAction' and method 'onShowActionClick'");
        // Assigned without castView, so this field is a plain View and needs no type check.
        dialog.btnAction = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dialog.onShowActionClick();
            }
        });
        view = finder.findRequiredView(source, R.id.btnFocus, "field 'btnFocus' and method 'onFocusClick'");
        dialog.btnFocus = finder.castView(view, R.id.btnFocus, "field 'btnFocus'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // onFocusClick and onTalkClick get the clicked view; the other handlers take no
                // argument.
                dialog.onFocusClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.btnTalk, "field 'btnTalk' and method 'onTalkClick'");
        dialog.btnTalk = finder.castView(view, R.id.btnTalk, "field 'btnTalk'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dialog.onTalkClick(v);
            }
        });
        // The close button has only a listener and no field, so unbind has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.btnClose, "method 'onCloseClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                dialog.onCloseClick();
            }
        });
    }

    @Override
    public void unbind(T dialog) {
        // Only fields are nulled; the click listeners stay on the views and still reference the
        // dialog.
        dialog.tvUserId = null;
        dialog.ivAudienceAvatar = null;
        dialog.ivAudienceLevel = null;
        dialog.ivStarLevel = null;
        dialog.tvLive = null;
        dialog.btnAction = null;
        dialog.tvName = null;
        dialog.ivSex = null;
        dialog.tvAddress = null;
        dialog.tvSign = null;
        dialog.btnFocus = null;
        dialog.btnTalk = null;
    }
}
