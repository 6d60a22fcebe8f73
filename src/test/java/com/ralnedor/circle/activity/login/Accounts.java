package com.ralnedor.circle.activity.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.LoginManager;
import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpClient;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/** Helpers of the account screen tests: fresh mobiles, accounts made on the business stand-in, clicks by text. */
public final class Accounts {

    /**
     * Starts at 13000000000 plus nanoTime mod 900000000; a remainder of 123456789 gives
     * 13123456789. Later numbers count up from there by one.
     */
    private static final AtomicLong next = new AtomicLong(13000000000L + System.nanoTime() % 900000000L);

    private Accounts() {
    }

    /** A mobile number no test has used yet in this JVM. */
    public static String newMobile() {
        // The counter is atomic, so two callers never get the same number.
        return String.valueOf(next.incrementAndGet());
    }

    /** Registers the mobile with the password as the register screens do (reg, the SMS code, vrcode). */
    public static String register(String mobile, String password) {
        final String[] token = new String[1];
        final boolean[] done = new boolean[1];
        // The "+86" prefix is added here; callers pass the bare mobile.
        BusinessRequestFactory.register("+86" + mobile, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object result) {
                // optString gives "" rather than null when regToken is missing, so the wait below
                // ends on any answer.
                token[0] = ((JSONObject) result).optString("regToken");
            }
        }).execute();
        Servers.waitUntil(() -> token[0] != null);
        // The SMS code is read from the business server's api rather than from a phone.
        BusinessRequestFactory.verifyRegCode(token[0], Servers.business.api.smsCode(mobile), password,
                new HttpCallbackEmptyImplements() {
                    @Override
                    public void onResponse(MSHttpRequest request, Object result) {
                        done[0] = true;
                    }
                }).execute();
        Servers.waitUntil(() -> done[0]);
        return mobile;
    }

    /** A new account, logged in by phone as the login screen does it; returns its mobile. */
    public static String loggedIn(String password) {
        String mobile = register(newMobile(), password);
        // No callback is passed. Completion is judged by the session's user name and by the HTTP
        // client having no running calls.
        LoginManager.loginByPhone(mobile, password, null);
        Servers.waitUntil(() -> mobile.equals(Session.getInstance().getUser().getUserName())
                && MSHttpClient.getClient().getDispatcher().getRunningCallCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // the login's follow-ups (its notice settings) answered
        return mobile;
    }

    /** Types the text into the activity's field. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view as a user who has paused since the last tap, and runs the main looper. */
    public static void click(View view) {
        // Clearing this tag drops the record of the last click, so clicks made back to back in a
        // test are not taken as one fast repeated tap.
        view.setTag(R.id.view_fast_multi_click, null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first view under root that shows the text. */
    public static void clickText(View root, CharSequence text) {
        View view = find(root, text.toString());
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        click(view);
    }

    /** The text view under view (shown or not) whose text is that text. */
    public static View find(View view, String text) {
        // Unlike TestUser.find, hidden views are searched too. contentEquals accepts any
        // CharSequence, spanned text included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
