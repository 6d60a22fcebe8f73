/*
 * Connects WithDrawActivity to its layout. It finds tvBalance and etBalance by id and casts them
 * into the target's fields. It also gives btnOK a debounced click listener that calls
 * onOKButtonClick. findRequiredView fails when a view is absent and names the field or method from
 * the description string in its error. unbind clears only the two fields and leaves the listener
 * on the button.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ralnedor.circle.R;

public class WithDrawActivity$$ViewBinder<T extends WithDrawActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvBalance, "field 'tvBalance'");
        target.tvBalance = finder.castView(view, R.id.tvBalance, "field 'tvBalance'");
        view = finder.findRequiredView(source, R.id.etBalance, "field 'etBalance'");
        target.etBalance = finder.castView(view, R.id.etBalance, "field 'etBalance'");
        view = finder.findRequiredView(source, R.id.btnOK, "method 'onOKButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOKButtonClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.tvBalance = null;
        target.etBalance = null;
    }
}
