package com.ralnedor.circle.http;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test runs on Robolectric's simulated Android, so dialogs and toasts can be read back
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessRequestTest {

    private MainActivity main;

    @Before
    public void loggedInAsGuest() throws Exception {
        // Every test starts from the main screen; the tests below read its fragments and its
        // strings.
        main = Servers.startOnMain();
    }

    /**
     * Any request that carries the session's token will do here; the callback does nothing, so
     * only the app's own reaction to the answer is checked.
     */
    private void request() {
        BusinessRequestFactory.getUserFollowCount(1, new HttpCallbackEmptyImplements()).execute();
    }

    @Test
    public void aBusinessErrorShowsTheServersMessage() {
        BusinessRequestFactory.login("+8613000000001", "secret", new HttpCallbackEmptyImplements()).execute();
        Servers.waitUntil(() -> ShadowToast.showedToast("wrong account or password"));
    }

    @Test
    public void anUnknownTokenAsksAGuestToLogInAgain() {
        Session.getInstance().getUser().setToken("unknown");
        request();
        Servers.waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AlertDialog));
        // The wait above has already seen a match, so get() cannot fail here.
        Fragment dialog = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AlertDialog).findFirst().get();
        assertTrue(Servers.visibleTexts(dialog.getView()).contains(main.getString(R.string.business_request_002)));
    }

    @Test
    public void anUnknownTokenLogsAnAccountOutToAGuestAgain() {
        User user = Session.getInstance().getUser();
        long account = user.getUid();
        // setToken returns the user, so the login type is set on the same object.
        user.setToken("unknown").setLoginType(100);
        request();
        Servers.waitUntil(() -> user.isGuest() && Session.getInstance().isLoggedIn());
        // The same User object turns guest again but keeps the uid it had before.
        assertTrue(user.getUid() == account);
    }
}
