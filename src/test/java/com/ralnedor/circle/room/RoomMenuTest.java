package com.ralnedor.circle.room;

import static com.ralnedor.circle.room.RoomActivityTest.roomUser;
import static com.ralnedor.circle.room.RoomActivityTest.rows;
import static com.ralnedor.circle.room.RoomActivityTest.signIn;
import static com.ralnedor.circle.room.RoomActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.widget.AudienceDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

/** The room's menu page (the circle, its owner and anchor cards, joining, the join requests) and sharing the room. */
@RunWith(RobolectricTestRunner.class)
public class RoomMenuTest extends RoomTestBase {

    /**
     * Puts the Moments account back to none after each test, so the next test does not start with
     * the account the share test signs in.
     */
    @After
    public void signOut() {
        ShareSDK.signInAccount(WechatMoments.NAME, null, null, null);
    }

    /** A circle whose owner is live in its room; the visitor then enters it. */
    RoomActivity visit(String title) {
        // The owner is signed in first so the circle is opened under the owner's id.
        long owner = signIn("Owner");
        long circle = openCircle(title);
        roomUser(owner, "Owner", 0);
        // The owner's member connection is kept in members so tearDown closes it.
        RoomActivityTest.Member member = new RoomActivityTest.Member(owner);
        members.add(member);
        member.enter(circle);
        // Putting the owner on the mic makes the owner the room's anchor, which the anchor card
        // step relies on.
        Servers.room.micUsers.put(circle, owner);
        // The visitor is the session user when enter runs, so the room opens as the visitor.
        roomUser(signIn("Visitor"), "Visitor", 0);
        return enter(circle);
    }

    @Test
    public void aVisitorSeesTheCircleOpensTheOwnersAndAnchorsCardsAndAppliesToJoin() {
        RoomActivity room = visit("Menu room");
        TextView owner = (TextView) room.findViewById(R.id.tvOwnerName);
        TextView join = (TextView) room.findViewById(R.id.btnJoinApply);
        // The owner name and the join button fill in asynchronously, so wait for both before
        // checking the title.
        Servers.waitUntil(() -> "Owner".equals(owner.getText().toString()) && "Apply to join".equals(join.getText().toString()));
        assertEquals("Menu room", ((TextView) room.findViewById(R.id.tvQuanziName)).getText().toString());

        room.findViewById(R.id.ownerContainer).performClick();
        AudienceDialog card = RoomActivityTest.shown(room, AudienceDialog.class);
        Servers.waitUntil(() -> texts(card.getView()).contains("Owner"));
        card.dismissAllowingStateLoss();
        // The anchor card is clicked only once its container is shown.
        Servers.waitUntil(() -> room.findViewById(R.id.anchorContainer).isShown());
        room.findViewById(R.id.anchorContainer).performClick();
        AudienceDialog anchor = RoomActivityTest.shown(room, AudienceDialog.class);
        Servers.waitUntil(() -> texts(anchor.getView()).contains("Owner"));
        anchor.dismissAllowingStateLoss();

        join.performClick();
        Servers.waitUntil(() -> "Applied".equals(join.getText().toString()));
        // After applying, the button reads "Applied" and is disabled.
        assertFalse(join.isEnabled());
    }

    @Test
    public void theOwnerFindsTheJoinRequestsInTheMembersTab() {
        // A named account, so signing in again below returns to the same owner; the nanoTime
        // suffix keeps it apart from accounts made in other runs.
        String account = "menu-owner-" + System.nanoTime();
        signIn(account, "Owner");
        long circle = openCircle("Members room");
        signIn("Applicant");
        // The join request is sent under the applicant's session; the owner signs back in
        // afterwards so the room opens as the owner.
        RoomActivityTest.request(callback -> BusinessRequestFactory.joinQuan(circle, callback));
        signIn(account, "Owner");

        RoomActivity room = enter(circle);
        // Join requests are listed in the members tab.
        room.findViewById(R.id.radioMember).performClick();
        ListView list = (ListView) room.findViewById(R.id.listView);
        Servers.waitUntil(() -> rows(list).contains("Applicant"));
    }

    @Test
    public void theShareActionSharesTheRoomOverTheChosenPlatform() throws InterruptedException {
        RoomActivity room = visit("Share room");
        room.findViewById(R.id.room_bottom_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TestUser.tap(popup.getContentView(), "Qzone");
        // Choosing a platform closes the menu before the share result arrives.
        assertFalse(popup.isShowing());
        Servers.waitUntil(() -> "Could not share".equals(ShadowToast.getTextOfLatestToast())); // no QQ client here

        ShareSDK.signInAccount(WechatMoments.NAME, "wx-share", "Wei", "token");
        Thread.sleep(900); // a click soon after the last one is ignored
        // Tapping the earlier popup's content again assumes the menu reopens in the same
        // PopupWindow.
        room.findViewById(R.id.room_bottom_share).performClick();
        TestUser.tap(popup.getContentView(), "Moments");
        Servers.waitUntil(() -> "Shared".equals(ShadowToast.getTextOfLatestToast()));
    }
}
