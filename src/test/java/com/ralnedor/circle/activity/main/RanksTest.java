/*
 * Robolectric tests of the three tabs on the ranks screen: stars, spenders and circles. Each test
 * builds its ranking through the stub business API by adding users, charging coins and sending
 * gifts. It then opens the tab through the home screen and waits until the expected row is
 * visible. The star and spender tests follow a user from a row, and the spender test also
 * unfollows. Tapping a row opens the live room or shows a toast, and the circle test changes the
 * period through a popup.
 */
package com.ralnedor.circle.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ralnedor.circle.activity.main.fragment.RankCircleFragment;
import com.ralnedor.circle.activity.main.fragment.RankRiceFragment;
import com.ralnedor.circle.activity.main.fragment.RankStarFragment;
import com.ralnedor.circle.activity.user.Users;
import com.ralnedor.stub.business.BusinessApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RanksTest {

    /**
     * The stub server's business API, used to seed users, coins, gifts and circles before the
     * screen loads.
     */
    private BusinessApi api;

    @Before
    public void servers() throws Exception {
        Servers.start();
        api = Servers.business.api;
    }

    /** The rank screen, opened from the home tab's ranks button, on one of its tabs. */
    private static View tab(int position, Class<? extends Fragment> type) {
        // The app is opened and "Ranks" tapped, and the started `ListActivity` is set up. The
        // pager then goes to `position`, and the first attached fragment of `type` supplies the
        // view. If none matches, the test fails.
        ActivityController<MainActivity> main = TestUser.openApp();
        TestUser.tap(main.get().getWindow().getDecorView(), "Ranks");
        ListActivity ranks = Users.open(ListActivity.class, Servers.nextStarted(main.get()), main).get();
        ranks.viewpager.setCurrentItem(position);
        for (Fragment f : ranks.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** A user who receives a gift of a thousand coins from another; returns the id of the one it names. */
    private long gift(boolean receiver, long to) {
        long from = api.addUser();
        api.charge(from, 1000);
        api.gift(from, to, 4, 1);
        // `receiver` selects which side of the gift is returned: `gift(true, x)` returns `x`, and
        // `gift(false, x)` returns the new sender.
        return receiver ? to : from;
    }

    @Test
    public void theStarRankFollowsAStarAndOpensTheRoomWhereTheStarIsLive() {
        TestUser.login();
        // The star first receives one gift, and then 20 more from a fan charged 20000 coins.
        long star = gift(true, api.addUser());
        long fan = api.addUser();
        api.charge(fan, 20000);
        api.gift(fan, star, 4, 20); // the top star: its row is on the list's first screen
        long stage = api.addCircle(star, "Star stage");
        // A circle owned by the star counts as its live room, which tapping the star's row later
        // opens.
        api.setOnline(stage, 3);
        View stars = tab(0, RankStarFragment.class);
        // Rows show nicknames of the form "user" plus the id, for example "user15" for id 15.
        String nick = "user" + star;
        // The rank list loads from the server asynchronously, so the test polls until the nickname
        // is on screen.
        Servers.waitUntil(() -> Servers.visibleTexts(stars).contains(nick));

        TestUser.tap(TestUser.row(stars, nick), "+ Follow");
        // The row's button text changing to "Followed" shows that the follow request succeeded.
        Servers.waitUntil(() -> Servers.visibleTexts(TestUser.row(stars, nick)).contains("Followed"));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        TestUser.tap(stars, nick);
        TestUser.assertRoomOpened((ListActivity) stars.getContext(), stage);
    }

    @Test
    public void theRichRankFollowsAndUnfollowsAsTheStarRankDoes() {
        TestUser.login();
        // `gift(false, …)` returns the sender, who then spends another 10 gifts so it tops the
        // spender list.
        long rich = gift(false, api.addUser());
        api.charge(rich, 10000);
        api.gift(rich, api.addUser(), 4, 10); // the top spender: its row is on the list's first screen
        View spenders = tab(1, RankRiceFragment.class);
        String nick = "user" + rich;
        Servers.waitUntil(() -> Servers.visibleTexts(spenders).contains(nick));

        TestUser.tap(TestUser.row(spenders, nick), "+ Follow");
        Servers.waitUntil(() -> Servers.visibleTexts(TestUser.row(spenders, nick)).contains("Followed"));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        // Tapping "Followed" again unfollows, and the button goes back to "+ Follow" with an
        // "Unfollowed" toast.
        TestUser.tap(TestUser.row(spenders, nick), "Followed");
        Servers.waitUntil(() -> Servers.visibleTexts(TestUser.row(spenders, nick)).contains("+ Follow"));
        assertEquals("Unfollowed", ShadowToast.getTextOfLatestToast());

        TestUser.tap(spenders, nick);
        // The spender has no circle, so tapping its row gives a toast and opens no room.
        assertEquals("Not live right now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCircleRankTakesItsPeriodFromThePopupAndOpensACircle() {
        // No login is needed here. The owner receives a gift so that its new circle appears in the
        // circle ranking.
        long owner = gift(true, api.addUser());
        long hall = api.addCircle(owner, "Gift hall");
        View circles = tab(2, RankCircleFragment.class);
        Servers.waitUntil(() -> Servers.visibleTexts(circles).contains("Gift hall"));

        // The period label opens a popup, and choosing "This month" updates the label and reloads
        // the list, after which the circle must appear again.
        TestUser.tap(circles, "Today");
        TestUser.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                "This month");
        assertEquals("This month", ((android.widget.TextView) circles.findViewById(R.id.rank_date_text)).getText());
        Servers.waitUntil(() -> Servers.visibleTexts(circles).contains("Gift hall"));
        TestUser.tap(circles, "Gift hall");
        TestUser.assertRoomOpened((ListActivity) circles.getContext(), hall);
    }
}
