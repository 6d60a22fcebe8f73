package com.ralnedor.circle.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * QQ and Wechat login from the login choice screen, opened from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    private MainActivity main;
    private LoginSelectActivity select;

    @Before
    public void servers() throws Exception {
        main = Servers.startOnMain();
        LoginManager.openLoginPage();
        select = Robolectric.buildActivity(LoginSelectActivity.class, Servers.nextStarted(main)).setup().get();
    }

    /**
     * Clears any Wechat account a test signed in, so the next test starts without one.
     */
    @After
    public void signOut() {
        ShareSDK.signInAccount(Wechat.NAME, null, null, null);
    }

    @Test
    public void withoutTheirClientsQqAndWechatLogNobodyInAndWechatSaysSo() {
        Accounts.click(select.findViewById(R.id.login_btn_qq));
        // QQ leaves no toast to wait on, so the condition is already true and the check below runs
        // right after the click.
        Servers.waitUntil(() -> true);
        assertTrue(Session.getInstance().getUser().isGuest());
        Accounts.click(select.findViewById(R.id.login_btn_wc));
        // Only Wechat reports its missing client with a toast; both leave the user a guest and the
        // screen open.
        Servers.waitUntil(() -> select.getString(R.string.login_018).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Session.getInstance().getUser().isGuest());
        assertFalse(select.isFinishing());
    }

    @Test
    public void aWechatAccountSignedInOnThePhoneLogsInAndReturns() {
        ShareSDK.signInAccount(Wechat.NAME, "wx-" + Accounts.newMobile(), "Wei", "token");
        Accounts.click(select.findViewById(R.id.login_btn_wc));
        Servers.waitUntil(select::isFinishing);
        User user = Session.getInstance().getUser();
        // A Wechat login is stored with login type 3 and the nick of the signed-in account.
        assertEquals(3, user.getLoginType());
        assertTrue(user.isThirdPartyLogin());
        assertEquals("Wei", user.getNickName());
        // Only the choice screen closes, so the user returns to the main screen still open below
        // it.
        assertFalse(main.isFinishing());
    }
}
