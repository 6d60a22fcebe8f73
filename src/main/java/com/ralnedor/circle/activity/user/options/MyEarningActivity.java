/*
 * Shows the user's total earnings and withdrawable balance, and offers withdrawal, bank card
 * management, withdrawal history and today or week income popups. onResume refetches the totals,
 * and the callback writes them into the two bound TextViews. Withdraw and manage-card clicks
 * branch on whether the session user logged in through a third party. Such users first go through
 * a checkBind request, whose callback either continues to the password dialog or shows the bind
 * dialog; other users go straight to the password dialog. The activity registers on the default
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.ralnedor.circle.activity.user.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.AlertDialogFactory;
import com.ralnedor.circle.widget.IncomeFragment;
import com.ralnedor.circle.widget.InputLoginPassWordDialog;
import com.ralnedor.foundation.app.ActivityManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyEarningActivity extends ToolbarActivity {
    @Bind(R.id.my_earning_allTitle)
    TextView myEarningAllTitle;
    @Bind(R.id.my_earning_balance)
    TextView myEarningBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here on, a Session.Event posted on the bus can finish this screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_earning);
        // Binding must follow setContentView so the ids resolve, and
        // MyEarningActivityEarnTotalCallback depends on the bound fields being non-null.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the figures each time the user
        // returns to this screen, for example after leaving the withdrawal screen.
        loadEarnings();
    }

    private void loadEarnings() {
        BusinessRequestFactory.getEarnTotal(new MyEarningActivityEarnTotalCallback(this)).execute();
    }

    /**
     * Package-private so that the callbacks in this package can open it. The listener passed in
     * decides what happens after the password is checked.
     */
    final void showPasswordDialog(final InputLoginPassWordDialog.OnCheckResultListener l) {
        InputLoginPassWordDialog dialog = new InputLoginPassWordDialog();
        dialog.setResultListener(l);
        dialog.showDefault();
        StatisticsData.trackMyView("wd_sy_tx_mm");
    }

    @OnClick(R.id.my_earning_withdrawal)
    public void onWithDrawClick() {
        StatisticsData.trackMyView("wd_sy_tx");
        // Third-party users must first have a bound account, so a checkBind request runs before
        // any password prompt.
        if (Session.getInstance().getUser().isThirdPartyLogin()) {
            BusinessRequestFactory.checkBind(new MyEarningActivityWithdrawCheckBindCallback(this)).execute();
        } else {
            openWithDrawPasswordCheck();
        }
    }

    /**
     * Reached directly for other users, or from MyEarningActivityWithdrawCheckBindCallback once
     * isBind is true.
     */
    final void openWithDrawPasswordCheck() {
        showPasswordDialog(new MyEarningActivityWithdrawPasswordListener(this));
    }

    @OnClick(R.id.manage_card_relative)
    public void onManageCardClick() {
        // For third-party users, the tracking call for this path is made in
        // MyEarningActivityManageCardCheckBindCallback, only when the account turns out to be
        // bound.
        if (Session.getInstance().getUser().isThirdPartyLogin()) {
            BusinessRequestFactory.checkBind(new MyEarningActivityManageCardCheckBindCallback(this)).execute();
        } else {
            StatisticsData.trackMyView("wd_sy_glyhk");
            showPasswordDialog(new MyEarningActivityManageCardPasswordListener(this));
        }
    }

    @OnClick(R.id.withdrawal_record_relative)
    public void onWithDrawRecordClick() {
        StatisticsData.trackMyView("wd_sy_txjl_qb");
        ActivityManager.getInstance().startActivity(".activity.user.options.WithdrawalRecord");
    }

    @OnClick(R.id.today_earning_relative)
    public void onMyEarnTodayClick() {
        StatisticsData.trackMyView("wd_sy_jrsy");
        // The class name serves as both the fragment tag and the bundle key. The stored value, 1
        // here and 2 in onMyEarnWeekClick, is the only difference between the two handlers.
        String tag = IncomeFragment.class.getName();
        Bundle bundle = new Bundle();
        bundle.putInt(tag, 1);
        IncomeFragment fragment = (IncomeFragment) Fragment.instantiate(this, tag, bundle);
        fragment.show(getSupportFragmentManager(), tag);
    }

    @OnClick(R.id.week_earning_relative)
    public void onMyEarnWeekClick() {
        StatisticsData.trackMyView("wd_sy_bzsy");
        String tag = IncomeFragment.class.getName();
        Bundle bundle = new Bundle();
        bundle.putInt(tag, 2);
        IncomeFragment fragment = (IncomeFragment) Fragment.instantiate(this, tag, bundle);
        fragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * Shown when checkBind reports isBind as false. Its button listener opens the BindMobile
     * screen when it receives a click parameter of 5.
     */
    final void showBindCardDialog() {
        String bindCard = getString(R.string.roomSignin002);
        String detail = getString(R.string.income_earnthird);
        AlertDialog dlg = AlertDialogFactory.createOkCancelDialog(bindCard, detail).setTitle(bindCard)
                .setCancelBindButtons();
        dlg.setOnButtonClickListener(new MyEarningActivityBindCardDialogListener(this));
        dlg.showDefault();
    }

    /**
     * Runs on the main thread. It handles only event.what equal to 1, which closes this screen,
     * and ignores any other value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Session.Event event) {
        switch (event.what) {
            case 1:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate, so the bus stops delivering events
        // to this activity.
        EventBus.getDefault().unregister(this);
    }
}
