package com.ralnedor.circle.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private MainActivity main;

    @Before
    public void servers() throws Exception {
        main = Servers.startOnMain();
    }

    /** The register page as the app opens it: LoginSelect, then "Sign up". */
    private RegisterInputActivity openRegister() {
        LoginManager.openLoginPage();
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class, Servers.nextStarted(main)).setup().get();
        Accounts.click(select.findViewById(R.id.login_select_register));
        Intent intent = Servers.nextStarted(select);
        // "select" marks the register screen as opened from LoginSelect.
        assertEquals("select", intent.getStringExtra("from"));
        return Robolectric.buildActivity(RegisterInputActivity.class, intent).setup().get();
    }

    @Test
    public void aNewUserSignsUpWithTheSmsCodeAndIsLoggedIn() {
        String mobile = Accounts.newMobile();
        RegisterInputActivity register = openRegister();
        Accounts.type(register, R.id.register_name, mobile);
        Accounts.type(register, R.id.register_password, "secret1");
        // Next stays disabled until a verification code has been typed.
        assertFalse(register.findViewById(R.id.register_btn_next).isEnabled());
        Accounts.click(register.findViewById(R.id.btnGetAuth));
        // A disabled get-code button marks the request as sent. The server has a code for the
        // mobile only after that.
        Servers.waitUntil(() -> !register.findViewById(R.id.btnGetAuth).isEnabled());
        Accounts.type(register, R.id.register_verification_code, Servers.business.api.smsCode(mobile));
        assertTrue(register.findViewById(R.id.register_btn_next).isEnabled());
        Accounts.click(register.findViewById(R.id.register_btn_next));

        Servers.waitUntil(register::isFinishing);
        assertEquals(mobile, Session.getInstance().getUser().getUserName());
        assertFalse(Session.getInstance().getUser().isGuest());
        assertFalse(main.isFinishing());
    }

    @Test
    public void anInvalidOrTakenMobileOrAWrongCodeRegistersNobody() {
        RegisterInputActivity register = openRegister();
        // A five-digit number is refused on the screen itself: the get-code button stays disabled.
        Accounts.type(register, R.id.register_name, "12345");
        assertFalse(register.findViewById(R.id.btnGetAuth).isEnabled());

        String taken = Accounts.register(Accounts.newMobile(), "secret1");
        Accounts.type(register, R.id.register_name, taken);
        Accounts.click(register.findViewById(R.id.btnGetAuth));
        Servers.waitUntil(() -> "mobile already registered or invalid".equals(ShadowToast.getTextOfLatestToast()));

        String mobile = Accounts.newMobile();
        Accounts.type(register, R.id.register_name, mobile);
        Accounts.type(register, R.id.register_password, "secret1");
        Accounts.click(register.findViewById(R.id.btnGetAuth));
        // The test waits for the server to make a code before choosing one that differs from it.
        Servers.waitUntil(() -> Servers.business.api.smsCode(mobile) != null);
        // This always types a wrong code: "000000", or "111111" when "000000" is the real one.
        Accounts.type(register, R.id.register_verification_code, "000000".equals(Servers.business.api.smsCode(mobile)) ? "111111" : "000000");
        Accounts.click(register.findViewById(R.id.register_btn_next));
        Servers.waitUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertTrue(Session.getInstance().getUser().isGuest());
    }

    @Test
    public void theVerificationStepChecksTheCodeOfTheLatestRequest() {
        // The field is static, so it keeps its value across tests in the JVM. Setting it to 0 lets
        // the screen ask for a new code when it opens.
        RegisterVerificationActivity.lastCodeSentTime = 0; // as in a new process: no code sent within the minute
        String mobile = Accounts.newMobile();
        // The intent carries a token from an earlier request. The screen has to replace it with
        // the token of the code it requests now.
        Intent intent = new Intent(main, RegisterVerificationActivity.class)
                .putExtra("mobile", mobile).putExtra("pwd", "secret1").putExtra("mRegToken", "an-old-token");
        RegisterVerificationActivity verification = Robolectric.buildActivity(RegisterVerificationActivity.class, intent).setup().get();
        // The wait ends once the new token has arrived, so the code typed next belongs to it.
        Servers.waitUntil(() -> !"an-old-token".equals(verification.regToken));
        Accounts.type(verification, R.id.register_verification_code, Servers.business.api.smsCode(mobile));
        Accounts.click(verification.findViewById(R.id.register_btn_verification));

        Servers.waitUntil(() -> mobile.equals(Session.getInstance().getUser().getUserName()));
    }

    @Test
    public void theUserAgreementLinkOpensTheAgreementPage() throws Exception {
        RegisterInputActivity register = openRegister();
        Accounts.click(register.findViewById(R.id.register_agreement));
        Intent intent = Servers.nextStarted(register);
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, intent).setup().get();
        // The page is the first child of the fragment container.
        WebView page = (WebView) ((ViewGroup) eula.findViewById(R.id.fragment_container)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + Servers.business.getPort() + "/eula", url);
        // The page is fetched over HTTP to check its content, since a Robolectric WebView renders
        // nothing. The "\\A" delimiter reads the whole stream as one token.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("User Agreement"));
        }
    }
}
