/*
 * Connects a SetBankCardActivity's fields to the views in its layout and sends clicks on the
 * bank-choice and confirm buttons to the activity's handler methods. unbind clears the same five
 * fields. bind must run before the activity uses those fields. unbind only drops the field
 * references and leaves the click listeners attached.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;

public class SetBankCardActivity$$ViewBinder<T extends SetBankCardActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.tvBankName = finder.castView((View) finder.findRequiredView(source, R.id.tvBankName, "field 'tvBankName'"), R.id.tvBankName, "field 'tvBankName'");
        View view;
        // The view is looked up once because it serves both as a field and as a click source.
        // findRequiredView throws on a missing id rather than leaving the field null.
        view = (View) finder.findRequiredView(source, R.id.btnChooseBank, "field 'btnChooseBank' and method 'onChooseBankClick'");
        target.btnChooseBank = finder.castView(view, R.id.btnChooseBank, "field 'btnChooseBank'");
        // The debouncing listener stops a quick double tap from running the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onChooseBankClick();
            }
        });
        target.etAccountName = finder.castView((View) finder.findRequiredView(source, R.id.etAccountName, "field 'etAccountName'"), R.id.etAccountName, "field 'etAccountName'");
        target.etCardNo = finder.castView((View) finder.findRequiredView(source, R.id.etCardNo, "field 'etCardNo'"), R.id.etCardNo, "field 'etCardNo'");
        view = (View) finder.findRequiredView(source, R.id.btnConfirm, "field 'btnConfirm' and method 'onConfirmBtnClick'");
        target.btnConfirm = finder.castView(view, R.id.btnConfirm, "field 'btnConfirm'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onConfirmBtnClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields means the target no longer holds on to the views.
        target.tvBankName = null;
        target.btnChooseBank = null;
        target.etAccountName = null;
        target.etCardNo = null;
        target.btnConfirm = null;
    }
}
