package com.ralnedor.circle.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MainActivity main;

    @Before
    public void servers() throws Exception {
        // Each test starts on the main screen with a guest session, so every login below replaces
        // a guest.
        main = Servers.startOnMain();
    }

    /** The login page as the app opens it when a guest must log in: LoginSelect, then "Log in". */
    static LoginActivity openLogin(Activity from) {
        LoginManager.openLoginPage();
        // Each screen is built from the intent the previous one started, as Android would do.
        LoginSelectActivity select = Robolectric.buildActivity(LoginSelectActivity.class, Servers.nextStarted(from)).setup().get();
        Accounts.click(select.findViewById(R.id.login_select_login));
        return Robolectric.buildActivity(LoginActivity.class, Servers.nextStarted(select)).setup().get();
    }

    @Test
    public void aGuestLogsInByPhoneAndReturnsToTheScreenThatAskedForIt() {
        String mobile = Accounts.register(Accounts.newMobile(), "secret1");
        LoginActivity login = openLogin(main);
        Accounts.type(login, R.id.login_name, mobile);
        Accounts.type(login, R.id.login_password, "secret1");
        Accounts.click(login.findViewById(R.id.login_btn_ok));

        // The login screen finishing is the sign that the login has completed.
        Servers.waitUntil(login::isFinishing);
        User user = Session.getInstance().getUser();
        assertFalse(user.isGuest());
        assertEquals(mobile, user.getUserName());
        // The last account is remembered and filled in when the login page opens again, which the
        // last line checks.
        assertEquals(mobile, Session.getInstance().getLastLoginUserAccount());
        // The main screen stays open: after login the user is back on the screen that asked for
        // it.
        assertFalse(main.isFinishing());
        assertEquals(mobile, ((EditText) openLogin(main).findViewById(R.id.login_name)).getText().toString());
    }

    @Test
    public void aRoomNumberOnTheLoginScreenOpensThatRoomAfterLogin() {
        String mobile = Accounts.register(Accounts.newMobile(), "secret1");
        LoginActivity login = openLogin(main);
        Accounts.type(login, R.id.login_name, mobile);
        Accounts.type(login, R.id.login_password, "secret1");
        Accounts.type(login, R.id.login_room, "10042");
        Accounts.click(login.findViewById(R.id.login_btn_ok));

        Intent[] room = new Intent[1];
        // The intent is read from the application, which records starts made from any context, so
        // it need not come from the login activity.
        Servers.waitUntil(() -> (room[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && room[0].getComponent() != null);
        assertEquals(RoomActivity.class.getName(), room[0].getComponent().getClassName());
        // The typed "10042" arrives as the long extra quanId.
        assertEquals(10042L, room[0].getLongExtra("quanId", 0));
        assertEquals(mobile, Session.getInstance().getUser().getUserName());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsItsMessageAndLogsNobodyIn() {
        String mobile = Accounts.register(Accounts.newMobile(), "secret1");
        LoginActivity login = openLogin(main);
        // With an empty name the OK button is disabled, yet a click still shows the login_004
        // message.
        Accounts.type(login, R.id.login_name, "");
        assertFalse(login.findViewById(R.id.login_btn_ok).isEnabled());
        Accounts.click(login.findViewById(R.id.login_btn_ok));
        assertEquals(login.getString(R.string.login_004), ShadowToast.getTextOfLatestToast());
        Accounts.type(login, R.id.login_name, mobile);
        // With a name but no password, the message is login_005.
        Accounts.click(login.findViewById(R.id.login_btn_ok));
        assertEquals(login.getString(R.string.login_005), ShadowToast.getTextOfLatestToast());

        Accounts.type(login, R.id.login_password, "secret2");
        assertTrue(login.findViewById(R.id.login_btn_ok).isEnabled());
        Accounts.click(login.findViewById(R.id.login_btn_ok));
        // The server's error text is shown as the toast.
        Servers.waitUntil(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(Session.getInstance().getUser().isGuest());
    }
}
