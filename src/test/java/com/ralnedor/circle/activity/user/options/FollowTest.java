package com.ralnedor.circle.activity.user.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.activity.user.Users;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.dao.ScanHistoryDao;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.widget.AudienceDialog;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Before
    public void servers() throws Exception {
        Users.start();
    }

    /** A user with a circle whose room is live; returns the user's id. */
    private static long liveStar(String openId) {
        // The circle is opened right after this login, so it belongs to the star and its room is
        // the one set live.
        long star = Users.loginQQ(openId);
        Servers.business.api.setOnline(Users.openCircle("Stage " + openId, "Songs every night on this stage"), 5);
        return star;
    }

    /**
     * Returns -1 when the user has no row, so callers can poll for a row appearing (>= 0) or going
     * away (< 0).
     */
    private static int row(ListAdapter adapter, long userId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((UserBean) adapter.getItem(i)).userId == userId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks the server whether the logged-in user follows userId; 1 at index 0 means yes, and a
     * missing entry reads as 0, so as not followed.
     */
    private static boolean follows(long userId) {
        return ((JSONArray) Users.call(cb -> BusinessRequestFactory.checkFollow(new JSONArray().put(userId), cb))).optInt(0) == 1;
    }

    private static Intent startedRoom() {
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        return room;
    }

    @Test
    public void followingListsRecommendedUsersUntilOneIsFollowedAndEntersLiveRooms() {
        // The nano-time tag makes every open id new, so accounts left by other runs never collide
        // with these.
        String tag = String.valueOf(System.nanoTime());
        long star = liveStar("star" + tag);
        // Logging in last makes the follower the current user; the star's room stays live.
        Users.loginQQ("follower" + tag);
        MyFocusActivity focus = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        ListView recommended = (ListView) focus.findViewById(R.id.lvRecommended);
        Servers.waitUntil(() -> recommended.getAdapter().getCount() > 0);
        // With nothing followed yet, the empty view stays visible while the recommended list is
        // filled.
        assertEquals(View.VISIBLE, focus.findViewById(R.id.emptyView).getVisibility());
        long first = ((UserBean) recommended.getAdapter().getItem(0)).userId;
        Accounts.click(recommended.getAdapter().getView(0, null, recommended).findViewById(R.id.btnFocus));
        ListView following = (ListView) focus.findViewById(R.id.my_focus_list);
        // Following is answered asynchronously, so this waits on both the list and the server, not
        // just the click.
        Servers.waitUntil(() -> following.getAdapter().getCount() == 1 && follows(first));
        assertEquals("Following (1)", focus.getTitle().toString());

        // The first recommended user need not be the star; follow the star directly so the next
        // screen lists it.
        if (first != star) {
            Users.call(cb -> BusinessRequestFactory.followUser(null, star, true, cb));
        }
        // A fresh screen loads the following list from the server again, showing the follow calls
        // were kept there.
        MyFocusActivity again = Robolectric.buildActivity(MyFocusActivity.class).setup().get();
        ListView list = (ListView) again.findViewById(R.id.my_focus_list);
        Servers.waitUntil(() -> row(list.getAdapter(), star) >= 0);
        View starRow = list.getAdapter().getView(row(list.getAdapter(), star), null, list);
        assertEquals(View.VISIBLE, starRow.findViewById(R.id.user_liveing).getVisibility());
        Accounts.click(starRow);
        // A click on the live row starts the room, passing the star's live room id as the "quanId"
        // extra.
        assertEquals(((org.json.JSONObject) Users.call(cb -> BusinessRequestFactory.getUserInfoById(star, cb))).optLong("liveRoomId"),
                startedRoom().getLongExtra("quanId", 0));
        // The avatar opens the audience card instead of the room.
        Accounts.click(starRow.findViewById(R.id.user_avator));
        Users.shown(again, AudienceDialog.class);
        Accounts.click(starRow.findViewById(R.id.btnFocus));
        // Unfollowing must both drop the row and clear the follow on the server.
        Servers.waitUntil(() -> row(list.getAdapter(), star) < 0 && !follows(star));
    }

    @Test
    public void fansAreListedFollowedBackAndTheirLiveRoomsEntered() {
        String tag = String.valueOf(System.nanoTime());
        long me = Users.loginQQ("idol" + tag);
        long star = liveStar("fanstar" + tag);
        Users.call(cb -> BusinessRequestFactory.followUser(null, me, true, cb));
        long plain = Users.loginQQ("plainfan" + tag);
        Users.call(cb -> BusinessRequestFactory.followUser(null, me, true, cb));
        Users.loginQQ("idol" + tag);

        MyFansActivity fans = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        ListView list = (ListView) fans.findViewById(R.id.my_fans_list);
        Servers.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("My fans (2)", fans.getTitle().toString());
        TextView followBack = (TextView) list.getAdapter().getView(row(list.getAdapter(), plain), null, list)
                .findViewById(R.id.circle_member_focus);
        Accounts.click(followBack);
        Servers.waitUntil(() -> follows(plain));

        Accounts.click(list.getAdapter().getView(row(list.getAdapter(), star), null, list));
        AudienceDialog card = Users.shown(fans, AudienceDialog.class);
        Servers.waitUntil(() -> card.getView().findViewById(R.id.liveFlag).getVisibility() == View.VISIBLE);
        Accounts.click(card.getView().findViewById(R.id.liveFlag));
        assertTrue(startedRoom().getLongExtra("quanId", 0) != 0);
        Servers.waitUntil(() -> new ScanHistoryDao().getScans(String.valueOf(me)).size() == 1);

        fans.onLoadMore((com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout) fans.findViewById(R.id.swipeLayout));
        assertEquals(fans.getString(R.string.noData), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutFansTheEmptyPageLeadsToMyCircle() {
        Users.loginQQ("lonely" + System.nanoTime());
        MyFansActivity fans = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        Servers.waitUntil(() -> fans.getTitle().toString().equals("My fans (0)"));
        Accounts.click(fans.findViewById(R.id.emptyView));
        assertEquals(OwnCircleActivity.class.getName(), Servers.nextStarted(fans).getComponent().getClassName());
    }
}
