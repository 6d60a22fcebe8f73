package com.ralnedor.circle.room;

import static com.ralnedor.circle.activity.login.Accounts.find;
import static com.ralnedor.circle.room.RoomActivityTest.line;
import static com.ralnedor.circle.room.RoomActivityTest.roomUser;
import static com.ralnedor.circle.room.RoomActivityTest.signIn;
import static com.ralnedor.circle.room.RoomActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.http.BusinessRequest;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentRQ;
import com.ralnedor.circle.util.GoodsManager;
import com.ralnedor.circle.widget.VerticalImageSpan;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

/** Gifts from the room's gift panel, their broadcasts and effects, the entrance of a user with a car; likes and income. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest extends RoomTestBase {

    /** As the main screen does: the goods list (only this load fills them). */
    @Before
    public void loadGoods() throws Exception {
        // Empties the goods first, so the wait below can only end through this load and not
        // through goods left by an earlier test.
        forgetGoods();
        Application.getInstance().initialize();
        Servers.waitUntil(() -> GoodsManager.getInstance().getGoodsById(11) != null);
    }

    static void forgetGoods() throws Exception {
        // goodsById is private, so reflection is used to empty it.
        Field goods = GoodsManager.class.getDeclaredField("goodsById");
        goods.setAccessible(true);
        ((LongSparseArray<?>) goods.get(GoodsManager.getInstance())).clear();
    }

    /** A room whose anchor (on the mic) is in; the signed-in user, with that many coins, enters it. */
    RoomActivity anchoredRoom(String title, int coins) {
        // The anchor signs in first and is put at index 0, so members.get(0) is always the anchor
        // in these tests.
        long anchor = signIn("Anchor");
        long circle = openCircle(title);
        members.add(0, member(anchor, "Anchor", circle));
        // The anchor is on the mic before anyone enters, so the room knows the gift's recipient on
        // entry.
        Servers.room.micUsers.put(circle, anchor);
        // The giver signs in last, so the session belongs to the giver when it enters.
        long me = signIn("Giver");
        roomUser(me, "Giver", 0);
        Servers.business.api.charge(me, coins);
        RoomActivity room = enter(circle);
        // Gifts need a current mic user as recipient, so no test sends before this is known.
        Servers.waitUntil(() -> room.getAudienceManager().getCurrentMicUserInfo() != null);
        return room;
    }

    /** Opens the gift panel, chooses the gift of that name and sends count of it; returns the gift's item. */
    static View send(RoomActivity room, String gift, int count) {
        room.findViewById(R.id.room_bottom_gift).performClick();
        View panel = room.findViewById(R.id.giftPager);
        Servers.waitUntil(() -> panel.isShown() && find(panel, gift) != null);
        View item = find(panel, gift);
        // Climbs from the matched label through ancestors that have ids to the first one without
        // an id, or stops where the parent is no View. That view is the item clicked to choose the
        // gift.
        while (item.getId() != View.NO_ID && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        item.performClick();
        ((EditText) panel.findViewById(R.id.etNumber)).setText(String.valueOf(count));
        panel.findViewById(R.id.btnSend).performClick();
        return item;
    }

    /** How often that text comes up on the screen within the time (the main looper running), never twice at once. */
    static int appearances(View view, String text, long millis) {
        // The window is wall-clock time, and each pass advances the main looper by 10 ms. Each
        // change from absent to present counts once, so a text that stays on screen counts as one
        // appearance.
        int appearances = 0;
        boolean shown = false;
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            String texts = texts(view);
            // Fails if the text is on screen twice at once; when it is absent, both indexes are
            // -1.
            assertTrue(texts, texts.indexOf(text) == texts.lastIndexOf(text));
            appearances += !shown && texts.contains(text) ? 1 : 0;
            shown = texts.contains(text);
        }
        return appearances;
    }

    @Test
    public void aGiftToTheAnchorCostsCoinsReachesTheRoomAndShowsItsEffectOnce() {
        RoomActivity room = anchoredRoom("Gift room", 100);
        long me = com.ralnedor.circle.session.Session.getInstance().getUser().getUid();
        TextView coins = (TextView) room.findViewById(R.id.tvMoneyInGiftPanel);
        ImageView picture = (ImageView) send(room, "Kiss", 5).findViewById(R.id.ivGift);
        Servers.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable // its gimageUrl: the stand-in's 64x64 disc
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);

        RoomActivityTest.Member anchor = members.get(0);
        // Waits until exactly one packet of this kind has reached the anchor's own connection.
        Servers.waitUntil(() -> anchor.inner(345).size() == 1);
        RlsSvrPckPresentBC present = (RlsSvrPckPresentBC) anchor.inner(345).get(0);
        assertEquals(me, present.roomId);
        assertEquals(2, present.giftId);
        assertEquals(5, present.count);
        // 100 coins minus 5 Kisses leaves 50, so one Kiss costs 10.
        assertEquals(50, Servers.business.api.coin(me));
        Servers.waitUntil(() -> "50".equals(((TextView) room.findViewById(R.id.tvMoneyInGiftPanel)).getText().toString()));

        View content = room.getContentLayout();
        // The effect must play once within 3 s and not be replayed.
        assertEquals(1, appearances(content, "sent Kiss", 3000));
    }

    @Test
    public void withoutEnoughCoinsNoGiftIsSent() {
        // 5 coins is less than one Kiss at 10.
        RoomActivity room = anchoredRoom("Poor room", 5);
        send(room, "Kiss", 1);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // A second of looper time in which a sent packet would have arrived; none may reach the
        // anchor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(members.get(0).inner(345).isEmpty());
    }

    @Test
    public void theOthersGiftsAndACarsEntranceShowTheirEffects() {
        // Bob signs in before anchoredRoom, so the giver's later sign-in owns the session. Bob's
        // coins pay for his gift.
        long bob = signIn("Bob");
        Servers.business.api.charge(bob, 5000);
        RoomActivity room = anchoredRoom("Show room", 0);
        RoomActivityTest.Member other = member(bob, "Bob", room.getRoomId());
        RlsSvrPckPresentRQ rose = new RlsSvrPckPresentRQ();
        rose.userId = Servers.room.micUsers.get(room.getRoomId());
        // The 4 set here comes back as Crown, drawn from assets/gift/4.png below.
        rose.roomId = 4;
        rose.count = 2;
        other.sendWithSerial(rose);
        View content = room.getContentLayout();
        TextView effect = (TextView) room.findViewById(R.id.full_screen_animation_view_banner);
        // The same gift shows three ways: the full-screen banner, the effect in the content
        // layout, and a chat line with an inline picture.
        Servers.waitUntil(effect::isShown);
        assertEquals("Bob sent Crown x2", effect.getText().toString());
        Servers.waitUntil(() -> texts(content).contains("sent Crown"));
        Servers.waitUntil(() -> texts(content).contains("Bob sent Crown x2"));
        Servers.waitUntil(() -> line(room, "Bob sent 2 Crown") != null);
        Spanned gift = line(room, "Bob sent 2 Crown");
        Drawable crown = gift.getSpans(0, gift.length(), VerticalImageSpan.class)[0].getDrawable();
        assertNotNull(((BitmapDrawable) crown).getBitmap()); // assets/gift/4.png

        // User 70101 has car 11, the goods id the @Before waits for, which shows as Car.
        Servers.room.services.cars.put(70101L, 11L);
        roomUser(70101, "Cid", 0).capacity.flags |= 0x1000000;
        // Cid is added last, so members.get(size - 1) is Cid's connection.
        members.add(new RoomActivityTest.Member(70101));
        members.get(members.size() - 1).enter(room.getRoomId());
        Servers.waitUntil(() -> texts(content).contains("Cid drives in on Car"));
        Servers.waitUntil(() -> effect.isShown() && "Cid drives in on Car".equals(effect.getText().toString()));
        Servers.waitUntil(() -> line(room, "Cid entered the room") != null);
    }

    @Test
    public void withoutTheGoodsListTheBundledGoodsAreOffered() throws Exception {
        int closed;
        // Binding port 0 picks a free port, and closing it leaves nothing listening there, so the
        // goods request fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        JSONObject settings = Application.getInstance().getSettings();
        BusinessRequest.setUrlConfig(settings.put("msvr://", "http://127.0.0.1:" + closed + "/")); // the request fails
        forgetGoods();
        Application.getInstance().initialize();
        Servers.waitUntil(() -> GoodsManager.getInstance().getGoodsById(11) != null); // assets/goods.config
        // Gift 2 is Kiss in the bundled list as well, the giftId the gift test expects.
        assertEquals("Kiss", GoodsManager.getInstance().getGoodsById(2).name);
    }

    @Test
    public void aCarIsBoughtWithCoinsAndThenDrivenIn() {
        RoomActivity room = anchoredRoom("Car room", 6000);
        long me = com.ralnedor.circle.session.Session.getInstance().getUser().getUid();
        room.findViewById(R.id.room_bottom_gift).performClick();
        View panel = room.findViewById(R.id.giftPager);
        Servers.waitUntil(() -> panel.isShown() && panel.findViewById(R.id.btnChangePage) != null);
        panel.findViewById(R.id.btnChangePage).performClick(); // the gift page's way to the cars
        Servers.waitUntil(() -> panel.findViewById(R.id.tvMoneyInCarPanel) != null
                && "6000".equals(((TextView) panel.findViewById(R.id.tvMoneyInCarPanel)).getText().toString()));
        TextView use = (TextView) panel.findViewById(R.id.btnUse);
        // Use stays hidden until the car is owned.
        assertEquals(View.GONE, use.getVisibility());

        panel.findViewById(R.id.btnBuy).performClick();
        Servers.waitUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()) && use.isShown());
        // 6000 coins minus the car leaves 1000, so the car costs 5000.
        assertEquals(1000, Servers.business.api.coin(me));
        assertEquals("使用", use.getText().toString());

        long pending = SystemClock.uptimeMillis() + 2100; // one request at a time: the last one's wait ends
        Servers.waitUntil(() -> SystemClock.uptimeMillis() > pending);
        use.performClick();
        Servers.waitUntil(() -> "使用中".equals(use.getText().toString()));
        // Car 11 is now recorded as the user's car on the room side.
        assertEquals(11L, (long) Servers.room.services.cars.get(me));
    }

    @Test
    public void aLikeRaisesThePopularityOncePerHalfHourAndGiftsShowAsTheAnchorsIncomeAndRank() throws InterruptedException {
        RoomActivity room = anchoredRoom("Like room", 100);
        TextView popularity = (TextView) room.findViewById(R.id.room_data_popularity);
        View like = room.findViewById(R.id.room_bottom_like);
        // Waits until no likes are recorded yet, so the first click counts.
        Servers.waitUntil(() -> like.isShown() && Servers.room.services.likes.isEmpty());
        long asked = System.currentTimeMillis() + 1000;
        Servers.waitUntil(() -> System.currentTimeMillis() > asked); // the likes left are asked for soon after entering
        like.performClick();
        Servers.waitUntil(() -> "Popularity 1".equals(popularity.getText().toString()));
        Thread.sleep(900); // a click soon after the last one is ignored
        like.performClick();
        // A second like within the half hour is refused with this toast.
        assertEquals("每半个小时可以赠送一次哦", ShadowToast.getTextOfLatestToast());

        send(room, "Kiss", 5);
        TextView income = (TextView) room.findViewById(R.id.room_data_income);
        TextView rank = (TextView) room.findViewById(R.id.room_data_popularity_ranking);
        // Income is 5 Kisses at 10 each, shown as 50.00.
        Servers.waitUntil(() -> income.getText().toString().equals("Income 50.00 Rate 0.00"));
        // The only giver ranks first.
        assertEquals("Top\n1", rank.getText().toString());
    }
}
