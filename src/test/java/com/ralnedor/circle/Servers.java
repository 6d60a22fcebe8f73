package com.ralnedor.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnedor.circle.activity.main.MainActivity;
import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.http.BusinessRequest;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.AvatarManager;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.MSHttpClient;
import com.ralnedor.stub.business.BusinessServer;
import com.ralnedor.stub.room.RoomServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The two stand-in servers, up once per test JVM on free ports that the app's settings are pointed at, and waiting
 * helpers.
 */
public final class Servers {

    public static BusinessServer business;
    public static RoomServer room;

    private Servers() {
    }

    /** Starts the servers once and, as a new process would, begins with no session object, no activities and a new bus. */
    public static synchronized void start() throws Exception {
        // Clearing the singleton and calling load() builds a new Session from stored state, so no
        // in-memory user carries over between tests.
        Field session = Session.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        Session.getInstance().load();
        ActivityManager.getInstance().getActivityStack().clear();
        for (Class<?> type : new Class<?>[]{EventBus.class, AvatarManager.class}) { // no subscribers, no sticky events
            Field field = type.getDeclaredField(type == EventBus.class ? "defaultInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // A login the last test left under way is cleared, as a new process has none.
        LoginManager.setLoggingIn(false);
        for (String name : new String[]{"currentActivity", "startedCount"}) {
            Field field = ActivityManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // startedCount goes back to 0 and currentActivity to null, as before any activity has
            // started.
            field.set(ActivityManager.getInstance(), name.equals("startedCount") ? (Object) 0 : null);
        }
        // The servers start once per JVM. Port 0 takes any free port, which is read back below.
        if (business == null) {
            business = BusinessServer.start(0);
            room = RoomServer.start(0);
            // The room server's bank calls go straight to the business server's api.
            room.services.bank = business.api;
        }
        // This runs on every start, not only the first, because each test has a new Application
        // whose settings must be pointed again.
        JSONObject settings = Application.getInstance().getSettings();
        String local = "127.0.0.1:" + business.getPort();
        settings.put("msvr://", "http://" + local + "/").put("roomPort", room.getPort());
        JSONObject hosts = settings.getJSONObject("hosts");
        // Every named host is sent to the business server, whatever it was before.
        for (int i = 0; i < hosts.length(); i++) {
            hosts.put(hosts.names().getString(i), local);
        }
        BusinessRequest.setUrlConfig(settings);
    }

    /** Starts as {@link #start()} does, then opens the main screen and waits for its session (a guest at first). */
    public static MainActivity startOnMain() throws Exception {
        start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen logs a guest in on its own; it is returned only once that has happened.
        waitUntil(() -> Session.getInstance().isLoggedIn());
        return main;
    }

    /** Waits until no business request is under way, then runs the main looper, so that their answers are handled. */
    public static void waitForAnswers() {
        // Only calls the HTTP client is still running count. Answers already posted to the main
        // looper are handled by the idle() after.
        waitUntil(() -> MSHttpClient.getClient().getDispatcher().getRunningCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going with the real one, until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 10000 ms of wall time. It is checked only after the condition, so the
        // condition gets one last look after a slow round.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moving the looper clock 10 ms per round runs delayed tasks roughly as real time
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The sleep gives the server and HTTP threads time to answer.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another of the app's activities (not a permission request) and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        // Each poll takes one intent off the queue. Intents with no component, such as a
        // permission request, are passed over.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** The texts the screen shows, one a line. */
    public static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not visible hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
