package com.ralnedor.circle.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ralnedor.circle.activity.SplashActivity;
import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.session.Session;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    /**
     * Takes extras as key, value pairs, two at a time; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static UMessage message(String... extras) {
        UMessage msg = new UMessage();
        msg.extra = new HashMap<>();
        for (int i = 0; i < extras.length; i += 2) {
            msg.extra.put(extras[i], extras[i + 1]);
        }
        return msg;
    }

    @Test
    public void aPushOpensTheRoomTheWebPageOrTheFansScreenItsTypeNames() {
        TestUser.login();
        MainActivity main = TestUser.openApp().get();
        // Type 0 opens the room named by roomId, type 1 views the url, and type 2 opens the fans
        // screen.
        PushAgent.deliverMessage(message("type", "0", "roomId", "321"));
        TestUser.assertRoomOpened(main, 321);

        PushAgent.deliverMessage(message("type", "1", "url", "http://news.example/today"));
        // The web page is started from the application, not from main, as an ACTION_VIEW intent.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://news.example/today"), page.getData());

        PushAgent.deliverMessage(message("type", "2"));
        assertEquals("com.ralnedor.circle.activity.user.options.MyFansActivity",
                Servers.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aPushTappedWhileTheAppIsClosedLaunchesItAndThenOpensTheRoom() {
        ActivityController<MainActivity> app = TestUser.openApp();
        // The app is closed only after login has finished, so the push finds a logged-in session
        // but no live activity.
        Servers.waitUntil(() -> Session.getInstance().isLoggedIn());
        app.pause().stop().destroy();

        PushAgent.deliverMessage(message("type", "0", "roomId", "654"));
        // The push first launches SplashActivity. The room is then opened from a MainActivity
        // built afterwards, which did not exist when the push arrived.
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUser.assertRoomOpened(main, 654);
    }
}
