/*
 * Robolectric tests of the owner's circle screen, `OwnCircleActivity`, run against the servers
 * started by `Users.start`. Each test logs accounts in through `Users.loginQQ` with a timestamp
 * tag, so the names are unique. The accounts join or open circles, and then the owner's screen is
 * driven. One test covers the whole join-request and member flow: approving or rejecting requests,
 * following, removing a member, and the entry buttons. Another checks paging of requests, and a
 * third checks the joined and recommended circle tabs.
 */
package com.ralnedor.circle.activity.user.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.activity.login.Accounts;
import com.ralnedor.circle.activity.user.Users;
import com.ralnedor.circle.activity.user.options.fragment.AddCircleListFragment;
import com.ralnedor.circle.activity.user.options.fragment.CircleMemberListFragment;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.AudienceDialog;
import com.ralnedor.circle.widget.PermissionSheet;
import com.ralnedor.foundation.widget.swipelayout.SwipeToRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCircleTest {

    @Before
    public void servers() throws Exception {
        Users.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the row's button in the list, then OK in the confirmation the screen asks. */
    private static void confirm(OwnCircleActivity screen, View button) {
        Accounts.click(button);
        AlertDialog dialog = Users.shown(screen, AlertDialog.class);
        Accounts.clickText(dialog.getView(), screen.getString(R.string.ok));
        Servers.waitUntil(() -> dialog.getView() == null);
    }

    @Test
    public void myCircleReviewsJoinRequestsAndListsMembers() {
        // The nanosecond tag keeps account names from clashing with those made by earlier runs on
        // the same servers.
        String tag = String.valueOf(System.nanoTime());
        long owner = Users.loginQQ("owner" + tag);
        long quanId = Users.openCircle("Hikers", "We walk the hills on Saturdays");
        long[] applicants = new long[3];
        // Each applicant logs in and asks to join, so the owner has to log in again before opening
        // the screen.
        for (int i = 0; i < 3; i++) {
            applicants[i] = Users.loginQQ("applicant" + i + tag);
            Users.call(cb -> BusinessRequestFactory.joinQuan(quanId, cb));
        }
        Users.loginQQ("owner" + tag);

        OwnCircleActivity screen = Robolectric.buildActivity(OwnCircleActivity.class).setup().get();
        View root = screen.findViewById(android.R.id.content);
        // The header loads asynchronously. It should show the circle's name, the 3 pending
        // requests and 1 member, the owner alone.
        Servers.waitUntil(() -> text(root, R.id.my_circle_name).equals("Hikers")
                && text(root, R.id.my_circle_addrequest_number).equals("3") && text(root, R.id.my_circle_member_number).equals("1"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.my_circle_addrequest_redpoint).getVisibility());

        Accounts.click(root.findViewById(R.id.my_circle_addrequest));
        AddCircleListFragment requests = Users.shown(screen, AddCircleListFragment.class);
        ListView list = (ListView) requests.getView().findViewById(R.id.addcircle_list_list);
        // The adapter is null until the first page of requests arrives, because the reply callback
        // attaches it.
        Servers.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        confirm(screen, list.getAdapter().getView(0, null, list).findViewById(R.id.btnStop));
        Servers.waitUntil(() -> list.getAdapter().getCount() == 2);
        // The title counts the requests still pending, so it drops from 3 to 2 after the first one
        // is handled.
        assertEquals("Join requests (2)", text(requests.getView(), R.id.tvTitle));
        confirm(screen, list.getAdapter().getView(0, null, list).findViewById(R.id.btnKickOut));
        Servers.waitUntil(() -> list.getAdapter().getCount() == 1);
        // The list-wide apply button handles the one remaining request.
        confirm(screen, requests.getView().findViewById(R.id.addcircle_list_apply));
        Servers.waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, requests.getView().findViewById(R.id.addcircle_list_nodata).getVisibility());
        Accounts.click(requests.getView().findViewById(R.id.btnGoBack));
        // Going back refreshes the header. Two applicants were admitted, so there are 3 members
        // counting the owner, and no requests remain.
        Servers.waitUntil(() -> text(root, R.id.my_circle_member_number).equals("3")
                && text(root, R.id.my_circle_addrequest_number).equals("0"));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.my_circle_addrequest_redpoint).getVisibility());

        Accounts.click(root.findViewById(R.id.my_circle_member));
        CircleMemberListFragment members = Users.shown(screen, CircleMemberListFragment.class);
        ListView memberList = (ListView) members.getView().findViewById(R.id.addcircle_list_list);
        // The member list has 2 rows, and the owner is shown separately in the header name.
        Servers.waitUntil(() -> memberList.getAdapter().getCount() == 2);
        // The owner's nickname is expected to be "nick-" plus its login name.
        assertEquals("nick-owner" + tag, text(members.getView(), R.id.tvAudienceName));
        TextView follow = (TextView) memberList.getAdapter().getView(0, null, memberList).findViewById(R.id.circle_member_focus);
        assertEquals("+ Follow", follow.getText().toString());
        Accounts.click(follow);
        long member = ((com.ralnedor.circle.bean.UserBean) memberList.getAdapter().getItem(0)).userId;
        // The server's follow check is polled until it reports 1 for the followed member.
        Servers.waitUntil(() -> ((JSONArray) Users.call(cb -> BusinessRequestFactory.checkFollow(new JSONArray().put(member), cb)))
                .optInt(0) == 1);
        // The first row must be applicant 0 or 2, so applicant 1's request was the one turned
        // down.
        assertTrue(member == applicants[0] || member == applicants[2]);
        com.ralnedor.circle.bean.UserBean removed = (com.ralnedor.circle.bean.UserBean) memberList.getAdapter().getItem(1);
        // The avatar opens the audience card. Its action button opens the permission sheet, which
        // holds the remove action.
        Accounts.click(memberList.getAdapter().getView(1, null, memberList).findViewById(R.id.ivAudienceAvatar));
        AudienceDialog card = Users.shown(screen, AudienceDialog.class);
        Servers.waitUntil(() -> Servers.visibleTexts(card.getView()).contains(removed.nick)); // its user loaded
        Accounts.click(card.getView().findViewById(R.id.btnAction));
        PermissionSheet sheet = Users.shown(screen, PermissionSheet.class);
        View manage = sheet.getView().findViewById(R.id.btnPermissionManager);
        Servers.waitUntil(() -> manage.getVisibility() == View.VISIBLE && manage.isEnabled()); // the owner's sheet, the role in
        confirm(screen, Accounts.find(sheet.getView(), "Remove from circle"));
        Servers.waitUntil(() -> (removed.nick + " was removed from the circle").equals(ShadowToast.getTextOfLatestToast()));
        // The server's member list, first page of 20, now reports 2 members counting the owner.
        assertEquals(2, ((JSONObject) Users.call(cb -> BusinessRequestFactory.getQuanUserList(false, quanId, 1, 20, cb)))
                .optInt("totalRecord"));
        Accounts.click(members.getView().findViewById(R.id.btnGoBack));
        // Removing a member does not refresh the header, so it still shows 3 until the requests
        // dialog is closed below.
        assertEquals("3", text(root, R.id.my_circle_member_number));
        Accounts.click(root.findViewById(R.id.my_circle_addrequest));
        AddCircleListFragment again = Users.shown(screen, AddCircleListFragment.class);
        Servers.waitUntil(() -> again.getView().findViewById(R.id.addcircle_list_nodata).getVisibility() == View.VISIBLE);
        // Closing the requests dialog with the back key refreshes the header to 2 members and
        // removes the fragment.
        again.getDialog().onBackPressed();
        Servers.waitUntil(() -> text(root, R.id.my_circle_member_number).equals("2"));
        assertFalse(again.isAdded());

        Accounts.click(root.findViewById(R.id.my_circle_entercircle));
        Intent room = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // The room is started with the circle id under the "quanId" extra.
        assertEquals(quanId, room.getLongExtra("quanId", 0));
        Accounts.click(root.findViewById(R.id.my_circle_edit));
        assertEquals(CircleSettingActivity.class.getName(), Servers.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void aPullUpAddsTheNextPageOfJoinRequests() {
        String tag = String.valueOf(System.nanoTime());
        Users.loginQQ("owner" + tag);
        long quanId = Users.openCircle("Climbers", "We climb on Sundays");
        // There are 21 requests, one more than a page holds, so the first load shows 20 rows and
        // the second page adds 1.
        for (int i = 0; i < 21; i++) { // a page holds 20
            Users.loginQQ("climber" + i + tag);
            Users.call(cb -> BusinessRequestFactory.joinQuan(quanId, cb));
        }
        Users.loginQQ("owner" + tag);
        OwnCircleActivity screen = Robolectric.buildActivity(OwnCircleActivity.class).setup().get();
        View root = screen.findViewById(android.R.id.content);
        Servers.waitUntil(() -> text(root, R.id.my_circle_addrequest_number).equals("21"));
        Accounts.click(root.findViewById(R.id.my_circle_addrequest));
        AddCircleListFragment requests = Users.shown(screen, AddCircleListFragment.class);
        ListView list = (ListView) requests.getView().findViewById(R.id.addcircle_list_list);
        Servers.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // Loading more asks for page 2, which the reply callback appends instead of replacing.
        requests.onLoadMore((SwipeToRefreshLayout) requests.getView().findViewById(R.id.addcircle_list_refresh));
        Servers.waitUntil(() -> list.getAdapter().getCount() == 21);
    }

    @Test
    public void joinedCirclesShowMyCirclesElseRecommendedOnes() {
        String tag = String.valueOf(System.nanoTime());
        Users.loginQQ("host" + tag);
        Users.openCircle("Readers", "We read one book every month");
        OwnCircleActivity screen = Robolectric.buildActivity(OwnCircleActivity.class,
                new Intent().putExtra("currentItem", 1)).setup().get();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        android.widget.GridView joined = (android.widget.GridView) screen.findViewById(R.id.circle_add);
        Servers.waitUntil(() -> joined.getAdapter() != null && joined.getAdapter().getCount() == 1);
        // The host has opened a circle, so the joined grid holds exactly that circle.
        assertEquals("Readers", text(joined.getAdapter().getView(0, null, joined), R.id.circle_name));

        Users.loginQQ("newcomer" + tag);
        OwnCircleActivity none = Robolectric.buildActivity(OwnCircleActivity.class,
                new Intent().putExtra("currentItem", 1)).setup().get();
        // A newcomer in no circle gets the no-data view on the joined tab and a filled
        // recommendations grid.
        android.widget.GridView recommended = (android.widget.GridView) none.findViewById(R.id.circle_add_recommend);
        Servers.waitUntil(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.user_circle_nodata).getVisibility());
        ((ViewPager) none.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Page 0 shows the no-circle view. Its open-circle button starts `OpenCircleActivity` and
        // finishes this screen.
        Servers.waitUntil(() -> none.findViewById(R.id.no_circle).getVisibility() == View.VISIBLE);
        Accounts.click(none.findViewById(R.id.opencircle_button));
        assertEquals(OpenCircleActivity.class.getName(), Servers.nextStarted(none).getComponent().getClassName());
        assertTrue(none.isFinishing());
    }
}
