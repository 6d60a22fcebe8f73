package com.ralnedor.circle.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Me tab: profile, counts, entries to other screens, and how it follows logout and a new
 * login.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void servers() throws Exception {
        Users.start();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theMeTabShowsTheProfileAndCountsAndOpensEachEntry() {
        // A per-run tag keeps the QQ names unique, so both users are new.
        String tag = String.valueOf(System.nanoTime());
        long other = Users.loginQQ("other" + tag);
        // Coins for the gift this user sends to "me" below.
        Servers.business.api.charge(other, 100);
        long me = Users.loginQQ("me" + tag);
        // followUser acts for whoever is logged in, hence the switching: "me" follows "other",
        // then "other" follows "me".
        Users.call(cb -> BusinessRequestFactory.followUser(null, other, true, cb));
        Users.loginQQ("other" + tag);
        Users.call(cb -> BusinessRequestFactory.followUser(null, me, true, cb));
        Servers.business.api.gift(other, me, 2, 3);
        Users.loginQQ("me" + tag);
        Servers.business.api.charge(me, 50);
        Servers.business.api.addMessage(me, "hello", "a message");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radioMe).performClick();
        // Expected: balance 50 from the charge, earnings 30 from the gift, one fan and one
        // followee, and a hint for the unread message.
        Servers.waitUntil(() -> text(main, R.id.mine_balance_count).equals("50") && text(main, R.id.mine_earnings_count).equals("30")
                && text(main, R.id.mine_fans_count).equals("1") && text(main, R.id.mine_focus_count).equals("1")
                && main.findViewById(R.id.mine_msg_hint).getVisibility() == View.VISIBLE);
        // The stub's nick is "nick-" plus the QQ name.
        assertEquals("nick-me" + tag, text(main, R.id.mine_nick));
        assertEquals("ID: " + me, text(main, R.id.mine_user_id));
        assertNotNull(((ImageView) main.findViewById(R.id.mine_user_level)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.mine_star_level)).getDrawable());

        // Parallel to the screens array below: same length and order.
        int[] entries = {R.id.mine_msg, R.id.mine_edit, R.id.mine_my_circle, R.id.mine_added_circle, R.id.mine_focus,
                R.id.mine_fans, R.id.mine_earnings, R.id.mine_balance, R.id.mine_scan, R.id.mine_settings};
        String[] screens = {"options.NotificationActivity", "options.MineEditActivity", "options.OwnCircleActivity",
                "options.OwnCircleActivity", "options.MyFocusActivity", "options.MyFansActivity",
                "options.MyEarningActivity", "common.CordovaActivity", "options.ScanHistoryActivity",
                "options.SettingsActivity"};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // Each click's intent is taken here, so the next click's intent is the next one
            // started.
            Intent started = Servers.nextStarted(main);
            assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().endsWith(screens[i]));
            // Both circle entries open OwnCircleActivity; only the joined-circles entry asks for
            // page 1.
            if (entries[i] == R.id.mine_added_circle) {
                assertEquals(1, started.getIntExtra("currentItem", 0));
            }
        }
    }

    @Test
    public void logoutClearsTheProfileAndLoginShowsTheNewOne() {
        String tag = String.valueOf(System.nanoTime());
        Users.loginQQ("first" + tag);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radioMe).performClick();
        Servers.waitUntil(() -> text(main, R.id.mine_nick).equals("nick-first" + tag));

        LoginManager.logout(true);
        Servers.waitUntil(() -> Session.getInstance().getUser().isGuest() && text(main, R.id.mine_nick).isEmpty());
        // After logout, the Home tab is checked and the counts read "0".
        assertEquals(R.id.radioHome, ((RadioGroup) main.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals("0", text(main, R.id.mine_focus_count));
        main.findViewById(R.id.radioMe).performClick();
        // As a guest, the Me tab opens login choice instead of the profile.
        assertTrue(Servers.nextStarted(main).getComponent().getClassName().endsWith("LoginSelectActivity"));

        Users.phoneUser();
        // After the new login the Home tab is checked again, so Me is tapped to see the new
        // profile.
        Servers.waitUntil(() -> ((RadioGroup) main.findViewById(R.id.radioGroup)).getCheckedRadioButtonId() == R.id.radioHome);
        main.findViewById(R.id.radioMe).performClick();
        Servers.waitUntil(() -> text(main, R.id.mine_nick).equals(Session.getInstance().getUser().getNickName())
                && text(main, R.id.mine_user_id).equals("ID: " + Session.getInstance().getUser().getUid()));
    }
}
