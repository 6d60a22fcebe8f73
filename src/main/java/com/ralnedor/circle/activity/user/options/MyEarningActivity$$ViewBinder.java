/*
 * Wires MyEarningActivity to its layout. bind looks up two TextViews and five clickable views by
 * id, and it gives each clickable view its own debouncing listener that calls one activity
 * handler. unbind clears the two TextView fields. bind must run after the content view is set,
 * because findRequiredView fails on a missing id and names the quoted field or method in its
 * error.
 */
package com.ralnedor.circle.activity.user.options;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralnedor.circle.R;

public class MyEarningActivity$$ViewBinder<T extends MyEarningActivity> implements ButterKnife.ViewBinder<T> {
    public MyEarningActivity$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // castView checks that the found view really is a TextView and reports the field name if
        // it is not.
        target.myEarningAllTitle = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.my_earning_allTitle, "field 'myEarningAllTitle'"), R.id.my_earning_allTitle, "field 'myEarningAllTitle'"));
        target.myEarningBalance = ((TextView) finder.castView((View) finder.findRequiredView(source, R.id.my_earning_balance, "field 'myEarningBalance'"), R.id.my_earning_balance, "field 'myEarningBalance'"));
        ((View) finder.findRequiredView(source, R.id.my_earning_withdrawal, "method 'onWithDrawClick'")).setOnClickListener(new MyEarningActivity$$ViewBinder$1(this, target));
        ((View) finder.findRequiredView(source, R.id.manage_card_relative, "method 'onManageCardClick'")).setOnClickListener(new MyEarningActivity$$ViewBinder$2(this, target));
        ((View) finder.findRequiredView(source, R.id.withdrawal_record_relative, "method 'onWithDrawRecordClick'")).setOnClickListener(new MyEarningActivity$$ViewBinder$3(this, target));
        ((View) finder.findRequiredView(source, R.id.today_earning_relative, "method 'onMyEarnTodayClick'")).setOnClickListener(new MyEarningActivity$$ViewBinder$4(this, target));
        ((View) finder.findRequiredView(source, R.id.week_earning_relative, "method 'onMyEarnWeekClick'")).setOnClickListener(new MyEarningActivity$$ViewBinder$5(this, target));
    }

    /**
     * Only the TextView fields are nulled here, and the click listeners stay on their views.
     */
    @Override
    public void unbind(T target) {
        target.myEarningAllTitle = null;
        target.myEarningBalance = null;
    }
}
