/*
 * Shows a form for a bank card's bank, holder name and number, prefilled when a CardInfo intent
 * extra is passed. It submits the form through BusinessRequestFactory.bindBankCard and finishes
 * once the request responds. The bank list is fetched on first use and shown in
 * ChooseBankCardFragment. Tapping a row dismisses the popup and posts a ChooseBankEvent over
 * EventBus, and onBankChosenEvent receives it on the main thread to set bankId and the shown name.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy, and the popup
 * shares the activity's bankList itself rather than a copy.
 */
package com.ralnedor.circle.activity.user.options;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.bean.CardInfo;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.PopupFragment;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.CardNumberUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SetBankCardActivity extends ToolbarActivity {
    @Bind(R.id.tvBankName)
    TextView tvBankName;
    @Bind(R.id.btnChooseBank)
    LinearLayout btnChooseBank;
    @Bind(R.id.etAccountName)
    EditText etAccountName;
    @Bind(R.id.etCardNo)
    EditText etCardNo;
    @Bind(R.id.btnConfirm)
    TextView btnConfirm;

    /**
     * Stays -1 unless a CardInfo extra supplies an id, and is sent unchanged to bindBankCard.
     */
    private int cardId = -1;
    /**
     * Set from the intent extra or from a chosen Bank. Confirm refuses to submit while it is null
     * or empty.
     */
    private String bankId;
    private Bank selectedBank;
    /**
     * Filled by the first bank query and passed to the popup by reference. While it stays empty,
     * each click on the bank button queries again.
     */
    List<Bank> bankList = new ArrayList<Bank>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_card);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        CardNumberUtil.addFormatting(etCardNo);
        CardInfo cardInfo = getIntent().getParcelableExtra(CardInfo.class.getName());
        if (cardInfo != null) {
            cardId = cardInfo.id;
            bankId = cardInfo.bankId;
            tvBankName.setText(cardInfo.bankName);
            etAccountName.setText(cardInfo.accountName);
            etCardNo.setText(cardInfo.cardNo);
        }
    }

    /**
     * Builds a fresh popup on every call and hands it bankList as it is at that moment, so callers
     * fill the list first.
     */
    final void showChooseBankDialog() {
        ChooseBankCardFragment fragment=new ChooseBankCardFragment();
        fragment.setTitle(getString(R.string.setcard_choose_bank));
        fragment.setBanks(bankList);
        fragment.show(getSupportFragmentManager(), getClass().getName());
    }

    @OnClick(R.id.btnChooseBank)
    public void onChooseBankClick() {
        StatisticsData.trackMyView("wd_sy_tx_khh");
        // A response with zero banks leaves the list empty, so the popup opens with no rows and
        // the next click queries again.
        if (bankList.isEmpty()) {
            BusinessRequestFactory.queryBank(true, new HttpCallbackEmptyImplements() {
                @Override
                public void onResponse(MSHttpRequest request, Object result) {
                    JSONArray jsonArray = (JSONArray) result;
                    final int count = jsonArray.length();
                    // Clearing first means a second response cannot add duplicate entries.
                    bankList.clear();
                    for (int i = 0; i < count; i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        Bank bank = new Bank(jo);
                        bankList.add(bank);
                    }
                    showChooseBankDialog();
                }
            }).execute();
        } else {
            showChooseBankDialog();
        }
    }

    @OnClick(R.id.btnConfirm)
    public void onConfirmBtnClick() {

        // The bank is checked through its id, not through the displayed name, because the id is
        // what gets sent.
        if (TextUtils.isEmpty(bankId)) {
            toast(R.string.setcard_wrong_bank);
            return;
        }
        CharSequence bankName = tvBankName.getText();
        CharSequence accountName = etAccountName.getText();
        CharSequence accountNumber = etCardNo.getText();
        // Checks run in order: bank, name, number, card validity. Only the first failure shows a
        // toast, and the request goes out only when every check passes.
        if (TextUtils.isEmpty(accountName)) {
            toast(R.string.setcard_wrong_name);
        } else if (TextUtils.isEmpty(accountNumber)) {
            toast(R.string.setcard_wrong_numb);
        } else if (!CardNumberUtil.isValid(accountNumber.toString().replace(" ", ""))) {
            toast(R.string.setcard_wrong_numbtext);
        } else {
            BusinessRequestFactory.bindBankCard(true, cardId, bankId, bankName.toString(),
                    accountName.toString(),
                    accountNumber.toString().replace(" ", ""),
                    new HttpCallbackEmptyImplements() {
                        @Override
                        public void onResponse(MSHttpRequest request, Object result) {
                            finish();
                        }
                    }).execute();
        }
    }

    /**
     * MAIN delivery keeps the tvBankName update on the UI thread, whichever thread posts the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBankChosenEvent(ChooseBankEvent event) {
        if (selectedBank != null && !selectedBank.equals(event.bank)) {
        }
        // A chosen bank replaces any bankId that came from the intent extra.
        selectedBank = event.bank;
        bankId = selectedBank.id;
        tvBankName.setText(event.bank.name);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate. Without it, EventBus would keep referencing
        // the destroyed activity and keep delivering events to it.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static class ChooseBankCardFragment extends PopupFragment {

        /**
         * Created on first use and reused if createContentView runs again.
         */
        private ListView listView;
        private List<Bank> banks;
        /**
         * Keeps the caller's list itself, not a copy.
         */
        public void setBanks(List<Bank> banks){
           this.banks=banks;
        }
        @Override
        protected View createContentView(Context context) {
            if (listView == null) {
                listView = new ListView(context);
            }
            return listView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // listView is only assigned in createContentView, so this relies on that method having
            // run first.
            listView.setAdapter(new BankAdapter());
        }

        class BankAdapter extends BaseAdapter {
            private int padding;

            /**
             * Constructed in onActivityCreated, when getActivity() is attached, so the dimension
             * lookup has resources to read.
             */
            private BankAdapter() {
                padding = getActivity().getResources().getDimensionPixelSize(R.dimen.defaultPageMarginLeft);
            }

            @Override
            public int getCount() {
                // A popup shown without setBanks lists nothing instead of failing.
                return banks == null ? 0 : banks.size();
            }

            public Bank getBank(int position) {
                return banks.get(position);
            }

            @Override
            public Object getItem(int position) {
                return getBank(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Context context=parent.getContext();
                // Rows are plain TextViews, so a recycled convertView casts directly. New rows get
                // their fixed height, clickability and vertical centring only once.
                TextView textView = (TextView) convertView;
                if (textView == null) {
                    textView = new TextView(context);
                    final int height = context.getResources().getDimensionPixelSize(R.dimen.defaultItemHeight);
                    textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                    textView.setClickable(true);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                }
                // The background is reset on every call because a recycled row can move between
                // the first position and later ones.
                if (position == 0) {
                    textView.setBackgroundResource(R.drawable.selector_menu_item_first_bg_default);
                } else {
                    textView.setBackgroundResource(R.drawable.selector_menu_item_bg_default);
                }
                textView.setPadding(padding, 0, padding, 0);
                final Bank bank = getBank(position);
                textView.setText(bank.name);
                // Each bind attaches a new listener that captures this position's bank, replacing
                // the one left from the row's earlier use.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing with state loss allowed lets the tap close the popup even
                        // after the activity's state was saved. The posted event then updates the
                        // activity.
                        dismissAllowingStateLoss();
                        ChooseBankEvent event = new ChooseBankEvent();
                        event.bank = bank;
                        EventBus.getDefault().post(event);
                    }
                });
                return textView;
            }
        }
    }

    /**
     * Carries the tapped bank from the popup to onBankChosenEvent.
     */
    public static class ChooseBankEvent {
        public Bank bank;
    }

    public static class Bank {
        public String id;
        public String name = "";
        public String logo;

        public Bank() {
        }

        /**
         * A missing name or logo falls back to an empty string, and optString with no fallback
         * also yields one for a missing id.
         */
        public Bank(JSONObject jo) {
            id = jo.optString("id");
            name = jo.optString("name", "");
            logo = jo.optString("logo", "");
        }

        @Override
        public boolean equals(Object another) {
            // Two banks are equal when their ids match, and TextUtils.equals treats two null ids
            // as equal. Name and logo are ignored.
            return another instanceof Bank && TextUtils.equals(this.id, ((Bank) another).id);
        }
    }
}
