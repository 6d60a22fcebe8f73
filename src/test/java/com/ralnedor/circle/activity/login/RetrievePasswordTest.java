package com.ralnedor.circle.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Password retrieval from the login screen: an SMS code from the business stub lets a new password
 * replace the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {

    private LoginActivity login;

    @Before
    public void servers() throws Exception {
        MainActivity main = Servers.startOnMain();
        login = LoginTest.openLogin(main);
    }

    /**
     * Clicks "forgot password" on the login screen and builds the screen from the intent that
     * click started.
     */
    private RetrievePasswordActivity openRetrieve() {
        Accounts.click(login.findViewById(R.id.login_forgot_password));
        return Robolectric.buildActivity(RetrievePasswordActivity.class, Servers.nextStarted(login)).setup().get();
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeThenTheNewOneLogsIn() {
        String mobile = Accounts.register(Accounts.newMobile(), "secret1");
        RetrievePasswordActivity retrieve = openRetrieve();
        Accounts.type(retrieve, R.id.retrieve_password_account, mobile);
        Accounts.click(retrieve.findViewById(R.id.retrieve_password_get_verification));
        // The button turning off marks the code request as made, so the stub has a code for this
        // mobile before it is read.
        Servers.waitUntil(() -> !retrieve.findViewById(R.id.retrieve_password_get_verification).isEnabled());
        Accounts.type(retrieve, R.id.retrieve_password_verification_code, Servers.business.api.smsCode(mobile));
        Accounts.type(retrieve, R.id.retrieve_password_new_password, "secret2");
        assertTrue(retrieve.findViewById(R.id.retrieve_password_next).isEnabled());
        Accounts.click(retrieve.findViewById(R.id.retrieve_password_next));

        Intent next = Servers.nextStarted(retrieve);
        // A successful reset leads back to the login screen, not into the app.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Accounts.type(again, R.id.login_name, mobile);
        Accounts.type(again, R.id.login_password, "secret2");
        Accounts.click(again.findViewById(R.id.login_btn_ok));
        // Only the new password is typed, so the session taking this mobile as user name shows
        // "secret2" is now the password.
        Servers.waitUntil(() -> mobile.equals(Session.getInstance().getUser().getUserName()));
    }

    @Test
    public void anUnknownMobileOrAWrongCodeChangesNothing() {
        // No account is registered for this first mobile, so asking for its code must fail.
        RetrievePasswordActivity retrieve = openRetrieve();
        Accounts.type(retrieve, R.id.retrieve_password_account, Accounts.newMobile());
        Accounts.click(retrieve.findViewById(R.id.retrieve_password_get_verification));
        Servers.waitUntil(() -> "mobile not registered".equals(ShadowToast.getTextOfLatestToast()));

        String mobile = Accounts.register(Accounts.newMobile(), "secret1");
        Accounts.type(retrieve, R.id.retrieve_password_account, mobile);
        Accounts.click(retrieve.findViewById(R.id.retrieve_password_get_verification));
        Servers.waitUntil(() -> !retrieve.findViewById(R.id.retrieve_password_get_verification).isEnabled());
        // A code sure to differ from the real one: "000000", or "111111" when the real code
        // happens to be "000000".
        Accounts.type(retrieve, R.id.retrieve_password_verification_code, "000000".equals(Servers.business.api.smsCode(mobile)) ? "111111" : "000000");
        Accounts.type(retrieve, R.id.retrieve_password_new_password, "secret2");
        Accounts.click(retrieve.findViewById(R.id.retrieve_password_next));
        Servers.waitUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // The button stays on after a rejected code, so the user can correct it and retry.
        assertTrue(retrieve.findViewById(R.id.retrieve_password_next).isEnabled());
    }

    @Test
    public void theNewPasswordScreenTipsEachShortPasswordUnderItsOwnField() {
        // Built without an intent: the new-password screen is checked on its own.
        RetrieveNewPasswordActivity screen = Robolectric.buildActivity(RetrieveNewPasswordActivity.class).setup().get();
        TextView tips1 = (TextView) screen.findViewById(R.id.retrieve_password_new_password1_tips);
        TextView tips2 = (TextView) screen.findViewById(R.id.retrieve_password_new_password2_tips);
        Accounts.type(screen, R.id.retrieve_password_new_password1, "secret2");
        // "sec" is too short, so only the second field gets the tip; the first field's valid
        // "secret2" stays untipped.
        Accounts.type(screen, R.id.retrieve_password_new_password2, "sec");
        assertEquals("", tips1.getText().toString());
        assertEquals(screen.getString(R.string.register_009), tips2.getText().toString());
        assertFalse(screen.findViewById(R.id.retrieve_password_btn_ok).isEnabled());
        // Both fields long enough but different ("secret2" and "secret3") still keep OK disabled.
        Accounts.type(screen, R.id.retrieve_password_new_password2, "secret3");
        assertFalse(screen.findViewById(R.id.retrieve_password_btn_ok).isEnabled());
        Accounts.type(screen, R.id.retrieve_password_new_password2, "secret2");
        assertEquals("", tips2.getText().toString());
        assertTrue(screen.findViewById(R.id.retrieve_password_btn_ok).isEnabled());
    }
}
