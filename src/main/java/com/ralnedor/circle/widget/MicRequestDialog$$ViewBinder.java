/*
 * Binds a MicRequestDialog to its inflated views. bind looks up the description text and the
 * avatar views, stores them in the dialog's fields, and then hooks four buttons to the dialog's
 * click handlers. Every lookup is required, so a missing view id makes the bind fail. unbind
 * clears only the two fields, and the click listeners stay on the buttons.
 */
package com.ralnedor.circle.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;

public class MicRequestDialog$$ViewBinder<T extends MicRequestDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T dialog, Object source) {

        dialog.tvDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_description, "field 'tvDescription'"), R.id.tv_description, "field 'tvDescription'");
        dialog.ivAudienceAvatar = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.ivAudienceAvatar, "field 'ivAudienceAvatar'"), R.id.ivAudienceAvatar, "field 'ivAudienceAvatar'");
        View btnPass = finder.findRequiredView(source, R.id.btnPass, "method 'onPassButtonClick'");
        // DebouncingOnClickListener drops a click that comes too soon after another, so a quick
        // double tap runs the handler once.
        btnPass.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                dialog.onPassButtonClick();
            }
        });
        View btnIgnored = finder.findRequiredView(source, R.id.btnIgnored, "method 'onIgnoredButtonClick'");
        btnIgnored.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                dialog.onIgnoredButtonClick();
            }
        });
        View btnJoin = finder.findRequiredView(source, R.id.btnJoin, "method 'onJoinButtonClick'");
        btnJoin.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                dialog.onJoinButtonClick();
            }
        });
        View btnClose = finder.findRequiredView(source, R.id.btnClose, "method 'onClosedButtonClick'");
        btnClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                dialog.onClosedButtonClick();
            }
        });
    }

    @Override
    public void unbind(T dialog) {

        // Nulling these fields drops the dialog's references to views that are being destroyed.
        dialog.tvDescription = null;
        dialog.ivAudienceAvatar = null;

    }
}
