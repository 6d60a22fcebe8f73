/*
 * Lets the user withdraw earnings. onCreate binds the views and loads the available amount into
 * balance. Tapping OK parses the typed amount, which must be at least 100 and no more than
 * balance, then posts a withdrawal with the validToken passed in the intent. After a successful
 * withdrawal the amount is subtracted locally and the balance label is rewritten, without
 * reloading from the server.
 */
package com.ralnedor.circle.activity.user.options;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class WithDrawActivity extends ToolbarActivity {

    @Bind(R.id.tvBalance)
    TextView tvBalance;
    @Bind(R.id.etBalance)
    EditText etBalance;

    /**
     * FLOOR rounding never shows more than the real amount: 12.349 is shown as "12.34" and 12.999
     * as "12.99".
     */
    DecimalFormat moneyFormat = new DecimalFormat("0.00");
    double balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        ButterKnife.bind(this);
        moneyFormat.setRoundingMode(RoundingMode.FLOOR);
        loadBalance();
    }

    private void loadBalance() {
        HttpCallbackEmptyImplements callback = new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object userData) {
                JSONObject json = (JSONObject) userData;
                // optDouble gives NaN when "remainEarn" is missing or not a number. The value is
                // only stored here, and the label is written elsewhere.
                balance = json.optDouble("remainEarn");
            }

            @Override
            public void onCancel(MSHttpRequest request) {
                tvBalance.setText(getString(R.string.withdraw_balance_format, moneyFormat.format(balance)));
            }
        };
        BusinessRequestFactory.getEarnTotal(callback).execute();
    }

    @OnClick(R.id.btnOK)
    public void onOKButtonClick() {
        String validToken = getIntent().getStringExtra("validToken");
        // An empty field gets the same toast as unparseable input.
        if (!TextUtils.isEmpty(etBalance.getText())) {
            Double withDraw;
            try {
                // Double.valueOf accepts inputs such as "150.5". Non-numeric text gets a toast and
                // an early return, so only the "wd_sy_tx_qd" event is tracked on that path.
                withDraw = Double.valueOf(String.valueOf(etBalance.getText()));
            } catch (NumberFormatException e) {
                toast(R.string.income_withdrawal_cash006);
                StatisticsData.trackEvent("wd_sy_tx_qd");
                return;
            }
            // Example with balance 250: 80 is rejected as below the minimum, 300 is rejected as
            // above the balance, and 150 is sent.
            if (withDraw < 100) {
                toast(R.string.income_withdrawal_cash004);
            } else if (withDraw > balance) {
                toast(R.string.income_withdrawal_cash005);
            } else {
                withdraw(withDraw, validToken);
            }
            // Tracked whenever a number was parsed, whether it passed the checks or not.
            // "wd_sy_tx_qd" below is tracked on every tap that does not return early.
            StatisticsData.trackEvent("wd_sy_tx_je");
        } else {
            toast(R.string.income_withdrawal_cash006);
        }
        StatisticsData.trackEvent("wd_sy_tx_qd");
    }

    private void withdraw(final double amount, String validToken) {
        HttpCallbackEmptyImplements callback = new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object userData) {
                super.onResponse(request, userData);
                // Example: balance 250 and amount 150 leave 100. The validation in onOKButtonClick
                // keeps amount no larger than balance.
                balance = Math.abs(balance - amount);
                tvBalance.setText(getString(R.string.withdraw_balance_format, moneyFormat.format(balance)));
                Toast.showToast(R.string.income_withdrawal_cash007);
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException e, Object userData) {
                super.onFailure(request, e, userData);
            }
        };
        BusinessRequestFactory.withdraw(true, amount, validToken, callback).execute();
    }
}
