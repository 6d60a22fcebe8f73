package com.ralnedor.circle.activity.user.options;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.dao.MessageDao;
import com.ralnedor.circle.widget.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void theMeTabCountsNewMessagesAndTheCentreShowsReadsAndRefreshesThem() {
        long me = TestUser.login();
        // The message is added before the app opens, so the Me tab's first count already sees it.
        Servers.business.api.addMessage(me, "Welcome aboard", "<p>Hello there</p>");
        ActivityController<MainActivity> app = TestUser.openApp();
        MainActivity main = app.get();
        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radioMe);
        View unread = main.findViewById(R.id.mine_msg_hint);
        Servers.waitUntil(() -> unread.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.mine_msg).performClick();
        // Built from the intent the Me tab started, so the centre gets the same extras as in the
        // app.
        NotificationActivity centre = Robolectric.buildActivity(NotificationActivity.class,
                Servers.nextStarted(main)).setup().get();
        View list = centre.findViewById(R.id.notification_list);
        Servers.waitUntil(() -> Servers.visibleTexts(list).contains("Welcome aboard"));
        TestUser.tap(list, "Welcome aboard");
        Servers.waitUntil(() -> dialogText(centre).contains("Welcome aboard"));
        String uid = String.valueOf(me);
        // Only one message exists here, so index 0 is the one just opened; opening it marks it
        // read in the local store.
        Servers.waitUntil(() -> new MessageDao().getNotifications(uid).get(0).isRead());

        Servers.business.api.addMessage(me, "Second note", "<p>More</p>");
        // The refresh is started from the layout itself; the wait below ends only once it has
        // stopped and the new note is listed.
        centre.refreshLayout.setRefreshing(true);
        Servers.waitUntil(() -> !centre.refreshLayout.isRefreshing()
                && Servers.visibleTexts(list).contains("Second note"));
        // Both notes are kept locally after the refresh, not only the new one.
        assertEquals(2, new MessageDao().getNotifications(uid).size());

        // Pausing and resuming the app makes the Me tab count again; after the centre was visited
        // the hint is expected gone.
        app.pause().resume();
        Servers.waitUntil(() -> unread.getVisibility() == View.GONE);
    }

    /**
     * Returns "" while no alert dialog has a view, so a wait on its text keeps polling.
     */
    private static String dialogText(NotificationActivity centre) {
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialog && f.getView() != null) {
                return Servers.visibleTexts(f.getView());
            }
        }
        return "";
    }

    @Test
    public void withoutMessagesTheCentreShowsItsEmptyView() {
        TestUser.login();
        NotificationActivity centre = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // No wait: with no messages the empty view must show straight after setup.
        assertEquals(View.VISIBLE, centre.emptyView.getVisibility());
    }
}
