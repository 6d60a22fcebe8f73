package com.ralnedor.circle.activity.user.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.activity.user.Users;
import com.ralnedor.circle.activity.user.options.fragment.ConsumeRecordChargeFragment;
import com.ralnedor.circle.activity.user.options.fragment.ConsumeRecordSpendFragment;
import com.ralnedor.circle.bean.CardInfo;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.IncomeFragment;
import com.ralnedor.circle.widget.InputLoginPassWordDialog;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    @Before
    public void servers() throws Exception {
        Users.start();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A phone user who got a gift worth `coins` from another user; returns the user's id. */
    private static long earner(int coins) {
        // The giver is charged, then sends a gift whose last argument is coins / 100: earner(300)
        // passes 3 and earner(1000) passes 10. Both show the full coin count as yuan, ¥300.00 and
        // ¥1000.00.
        long giver = Users.loginQQ("giver" + System.nanoTime());
        Servers.business.api.charge(giver, coins);
        // Logging in the phone user makes it the session user. Its password "secret1" is the one
        // the earnings dialog checks.
        long me = Users.phoneUser();
        Servers.business.api.gift(giver, me, 3, coins / 100);
        return me;
    }

    /** Types the password into the dialog the earnings screen shows and confirms it. */
    private static void enterPassword(MyEarningActivity earning, String password) {
        InputLoginPassWordDialog dialog = Users.shown(earning, InputLoginPassWordDialog.class);
        ((EditText) dialog.getView().findViewById(R.id.alert_dialog_content_input)).setText(password);
        Accounts.clickText(dialog.getView(), earning.getString(R.string.ok));
    }

    @Test
    public void theEarningsScreenShowsTotalsAndTodaysIncome() {
        earner(300);
        MyEarningActivity earning = Robolectric.buildActivity(MyEarningActivity.class).setup().get();
        Servers.waitUntil(() -> text(earning, R.id.my_earning_allTitle).equals("¥300.00"));
        assertEquals("¥300.00", text(earning, R.id.my_earning_balance));

        Accounts.click(earning.findViewById(R.id.today_earning_relative));
        IncomeFragment income = Users.shown(earning, IncomeFragment.class);
        Servers.waitUntil(() -> ((ListView) income.getView().findViewById(R.id.lvRecord)).getCount() == 1);
        assertEquals("¥300.00", ((TextView) income.getView().findViewById(R.id.tvEarnTotal)).getText().toString());
    }

    @Test
    public void aWithdrawalAsksThePasswordThenACardThenAnAmountWithinTheRules() {
        earner(1000);
        ActivityController<MyEarningActivity> earningScreen = Robolectric.buildActivity(MyEarningActivity.class).setup();
        MyEarningActivity earning = earningScreen.get();
        Accounts.click(earning.findViewById(R.id.my_earning_withdrawal));
        enterPassword(earning, "wrong");
        Servers.waitUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        enterPassword(earning, "secret1");
        ActivityController<SetBankCardActivity> cardScreen = Users.open(SetBankCardActivity.class,
                Servers.nextStarted(earning), earningScreen);
        Accounts.click(cardScreen.get().findViewById(R.id.btnChooseBank));
        Users.shown(cardScreen.get(), SetBankCardActivity.ChooseBankCardFragment.class);
        // Recreating while the bank chooser is up checks that it survives. The activity and the
        // fragment are then fetched again, because the old instances are gone.
        cardScreen.recreate();
        SetBankCardActivity card = cardScreen.get();
        Accounts.click(Users.shown(card, SetBankCardActivity.ChooseBankCardFragment.class).getView()
                .findViewById(R.id.btnGoBack));
        Accounts.click(card.findViewById(R.id.btnConfirm));
        assertEquals(card.getString(R.string.setcard_wrong_bank), ShadowToast.getTextOfLatestToast());
        Accounts.click(card.findViewById(R.id.btnChooseBank));
        SetBankCardActivity.ChooseBankCardFragment banks = Users.shown(card, SetBankCardActivity.ChooseBankCardFragment.class);
        // The bank list is the first child of contentPanel. Clicking the view for item 0 selects
        // ICBC.
        ListView list = (ListView) ((android.view.ViewGroup) banks.getView().findViewById(R.id.contentPanel)).getChildAt(0);
        Accounts.click(list.getAdapter().getView(0, null, list));
        Servers.waitUntil(() -> text(card, R.id.tvBankName).equals("ICBC"));
        Accounts.click(card.findViewById(R.id.btnConfirm));
        assertEquals(card.getString(R.string.setcard_wrong_name), ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.etAccountName)).setText("Li Lei");
        ((EditText) card.findViewById(R.id.etCardNo)).setText(" ");
        Accounts.click(card.findViewById(R.id.btnConfirm));
        assertEquals(card.getString(R.string.setcard_wrong_numbtext), ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.etCardNo)).setText("");
        Accounts.click(card.findViewById(R.id.btnConfirm));
        assertEquals(card.getString(R.string.setcard_wrong_numb), ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.etCardNo)).setText("4111111111111112");
        Accounts.click(card.findViewById(R.id.btnConfirm));
        assertEquals(card.getString(R.string.setcard_wrong_numbtext), ShadowToast.getTextOfLatestToast());
        ((EditText) card.findViewById(R.id.etCardNo)).setText("4111111111111111");
        Accounts.click(card.findViewById(R.id.btnConfirm));
        Servers.waitUntil(card::isFinishing);
        Users.back(cardScreen, earningScreen);

        Accounts.click(earning.findViewById(R.id.my_earning_withdrawal));
        enterPassword(earning, "secret1");
        Intent withdrawIntent = Servers.nextStarted(earning);
        // The card comes back as a parcelable keyed by the CardInfo class name. It shows that the
        // saved bank, name and number all reached the withdraw screen.
        CardInfo info = withdrawIntent.getParcelableExtra(CardInfo.class.getName());
        assertEquals("ICBC Li Lei 4111111111111111", info.bankName + " " + info.accountName + " " + info.cardNo);

        ActivityController<WithDrawActivity> withdrawScreen = Users.open(WithDrawActivity.class, withdrawIntent, earningScreen);
        WithDrawActivity withdraw = withdrawScreen.get();
        Servers.waitUntil(() -> text(withdraw, R.id.tvBalance).equals("Balance: ¥1000.00"));
        // Against a ¥1000.00 balance: empty input and "." give cash006, "99" gives cash004, and
        // "1000.01", one cent over the balance, gives cash005.
        String[][] cases = {{"", "income_withdrawal_cash006"}, {"99", "income_withdrawal_cash004"},
                {".", "income_withdrawal_cash006"}, {"1000.01", "income_withdrawal_cash005"}};
        for (String[] c : cases) {
            ((EditText) withdraw.findViewById(R.id.etBalance)).setText(c[0]);
            Accounts.click(withdraw.findViewById(R.id.btnOK));
            int id = withdraw.getResources().getIdentifier(c[1], "string", withdraw.getPackageName());
            assertEquals(withdraw.getString(id), ShadowToast.getTextOfLatestToast());
        }
        ((EditText) withdraw.findViewById(R.id.etBalance)).setText("200");
        Accounts.click(withdraw.findViewById(R.id.btnOK));
        Servers.waitUntil(() -> text(withdraw, R.id.tvBalance).equals("Balance: ¥800.00"));
        assertEquals(withdraw.getString(R.string.income_withdrawal_cash007), ShadowToast.getTextOfLatestToast());

        Users.back(withdrawScreen, earningScreen);
        Accounts.click(earning.findViewById(R.id.withdrawal_record_relative));
        WithdrawalRecordActivity records = Users.open(WithdrawalRecordActivity.class, Servers.nextStarted(earning),
                earningScreen).get();
        ListView recordList = (ListView) records.findViewById(R.id.listView);
        // The single withdrawal appears as one record of ¥200.00.
        Servers.waitUntil(() -> recordList.getCount() == 1);
        View row = recordList.getAdapter().getView(0, null, recordList);
        assertEquals("¥200.00", ((TextView) row.findViewById(R.id.tvMoney)).getText().toString());
    }

    @Test
    public void manageCardChecksThePasswordAndOpensTheCardScreen() {
        earner(100);
        MyEarningActivity earning = Robolectric.buildActivity(MyEarningActivity.class).setup().get();
        Accounts.click(earning.findViewById(R.id.manage_card_relative));
        enterPassword(earning, "secret1");
        assertEquals(SetBankCardActivity.class.getName(), Servers.nextStarted(earning).getComponent().getClassName());
    }

    @Test
    public void aThirdPartyUserWithoutABoundMobileIsSentToBindIt() {
        Users.loginQQ("earner" + System.nanoTime());
        MyEarningActivity earning = Robolectric.buildActivity(MyEarningActivity.class).setup().get();
        Accounts.click(earning.findViewById(R.id.my_earning_withdrawal));
        AlertDialog dialog = Users.shown(earning, AlertDialog.class);
        Accounts.clickText(dialog.getView(), earning.getString(R.string.earn_btn_bind));
        assertTrue(Servers.nextStarted(earning).getComponent().getClassName().endsWith("options.BindMobileActivity"));
    }

    @Test
    public void theRecordsScreenPagesChargesToTheEndAndShowsSpending() {
        String tag = String.valueOf(System.nanoTime());
        long me = Users.loginQQ("records" + tag);
        long other = Users.loginQQ("receiver" + tag);
        String order = null;
        // 21 charges of 10 to 30. order keeps the last one, for 30, which the list shows first.
        // The shown order id lacks the first character of the returned one.
        for (int i = 0; i < 21; i++) {
            order = Servers.business.api.charge(me, 10 + i);
        }
        Servers.business.api.gift(me, other, 2, 2);
        // Logging in as the receiver switched the session, so the records user logs in again
        // before the screen opens.
        Users.loginQQ("records" + tag);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Accounts.click(main.get().findViewById(R.id.radioMe));
        Accounts.click(main.get().findViewById(R.id.mine_consume));
        ActivityController<ConsumeRecordActivity> recordScreen = Users.open(ConsumeRecordActivity.class,
                Servers.nextStarted(main.get()), main);
        ConsumeRecordActivity screen = recordScreen.get();
        ConsumeRecordChargeFragment charges = (ConsumeRecordChargeFragment) screen.getSupportFragmentManager().getFragments().get(0);
        android.widget.ListAdapter chargeList = ((android.widget.GridView) charges.getView().findViewById(R.id.consume_record_charge_lv)).getAdapter();
        // The first page holds 20 charges, so the 21st needs a second load.
        Servers.waitUntil(() -> chargeList.getCount() == 20);
        View first = chargeList.getView(0, null, null);
        assertEquals(order.substring(1) + " 30 Top-up", ((TextView) first.findViewById(R.id.consume_record_charge_orderid)).getText()
                + " " + ((TextView) first.findViewById(R.id.consume_record_charge_count)).getText() + " "
                + ((TextView) first.findViewById(R.id.consume_record_charge_sourcetype)).getText());
        SwipeToRefreshLayout pull = (SwipeToRefreshLayout) charges.getView().findViewById(R.id.consume_record_charge_swipeLayout);
        charges.onLoadMore(pull);
        Servers.waitUntil(() -> chargeList.getCount() == 21);
        // A load past the end shows the noData toast and leaves the list as it was.
        charges.onLoadMore(pull);
        assertEquals(screen.getString(R.string.noData), ShadowToast.getTextOfLatestToast());
        assertEquals(21, chargeList.getCount());
        View noData = charges.getView().findViewById(R.id.consume_record_nodata);
        // Restarting reloads from the first page: the list goes back to 20 and the no-data view
        // stays hidden. The wait also ends if the no-data view shows, so a failed reload fails
        // fast.
        recordScreen.pause().stop().restart().resume();
        Servers.waitUntil(() -> chargeList.getCount() != 21 || noData.getVisibility() == View.VISIBLE);
        assertEquals(20, chargeList.getCount());
        assertEquals(View.GONE, noData.getVisibility());

        Accounts.click(screen.findViewById(R.id.consume_record_spend));
        // The spend fragment is at index 1 once its tab has been opened.
        ConsumeRecordSpendFragment spends = (ConsumeRecordSpendFragment) screen.getSupportFragmentManager().getFragments().get(1);
        android.widget.ListAdapter spendList = ((android.widget.GridView) spends.getView().findViewById(R.id.consume_record_spend_lv)).getAdapter();
        Servers.waitUntil(() -> spendList.getCount() == 1);
        View spend = spendList.getView(0, null, null);
        // The single gift shows count 20 and goods count 2.
        assertEquals("20 2", ((TextView) spend.findViewById(R.id.consume_record_spend_count)).getText() + " "
                + ((TextView) spend.findViewById(R.id.consume_record_spend_goodsCount)).getText());
    }
}
