package com.ralnedor.circle.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.ralnedor.circle.R;
import com.ralnedor.circle.Servers;
import com.ralnedor.circle.TestUser;
import com.ralnedor.circle.activity.main.MainActivity;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Before
    public void servers() throws Exception {
        Servers.start();
    }

    @Test
    public void theBalanceOpensTheShopPageWhosePayActionAnswersUnpaid() throws Exception {
        // The login comes before opening the app, so the shop URL carries this user's id.
        long me = TestUser.login();
        MainActivity main = TestUser.openApp().get();
        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(R.id.radioMe);
        main.findViewById(R.id.mine_balance).performClick();
        Intent intent = Servers.nextStarted(main);
        assertEquals(CordovaActivity.class.getName(), intent.getComponent().getClassName());

        CordovaActivity shop = Robolectric.buildActivity(CordovaActivity.class, intent).setup().get();
        WebView web = (WebView) shop.webViewEngine.getView();
        // The page URL is loaded after setup returns, so the test waits for it.
        Servers.waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        String shopPage = "http://127.0.0.1:" + Servers.business.getPort() + "/shop/quanindex?";
        // Only the start and end of the URL are checked; other query parameters between them are
        // not.
        assertTrue(url, url.startsWith(shopPage) && url.endsWith("&userId=" + me));
        assertTrue(shadowOf(web).getWebChromeClient() instanceof YHCWebChromeClient);

        // the page's cordova.js: bridge secret by a prompt, polled answers, the plugin's "pay" action
        JsPromptResult prompt = new JsPromptResult(result -> { });
        // The prompt's answer is the bridge secret that every exec and retrieve call below must
        // pass.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "", "gap_init:0", prompt);
        int secret = Integer.parseInt(prompt.getStringResult());
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
        // Mode 0 makes answers wait to be polled with retrieveJsMessages instead of being pushed
        // to the page.
        bridge.setNativeToJsBridgeMode(secret, 0);
        StringBuilder answers = new StringBuilder();

        // exec may already return queued messages, so its result goes into the same buffer the
        // polls fill.
        answers.append(bridge.exec(secret, "PaymentPlugin", "pay", "Pay1", order("wx", "SUCCESS", "O1")));
        waitForAnswer(bridge, secret, answers, "F09 Pay1 sO1");   // error, with the order id
        assertEquals(shop.getString(R.string.payment_002), ShadowToast.getTextOfLatestToast());

        answers.append(bridge.exec(secret, "PaymentPlugin", "pay", "Pay2", order("ali", "SUCCESS", "O2")));
        waitForAnswer(bridge, secret, answers, "F09 Pay2 s");   // cancelled (6001)

        // A FAIL return code is answered as an error, and its return_msg becomes the toast.
        answers.append(bridge.exec(secret, "PaymentPlugin", "pay", "Pay3", order("wx", "FAIL", "O3")));
        waitForAnswer(bridge, secret, answers, "F09 Pay3 s");
        assertEquals("no order", ShadowToast.getTextOfLatestToast());

        // the toolbar's left button asks the page first
        navigationButton(shop.findViewById(R.id.tool_bar)).performClick();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("app.onNavigationLeftButtonClick()"));
    }

    /**
     * Builds the plugin's arguments: a JSON array of the pay type and the order as a JSON string.
     * For "O1" this gives prepayid "PO1".
     */
    private static String order(String type, String code, String orderId) throws Exception {
        JSONObject order = new JSONObject().put("orderId", orderId).put("return_code", code)
                .put("return_msg", "no order").put("prepayid", "P" + orderId);
        return new JSONArray().put(type).put(order.toString()).toString();
    }

    /**
     * Polls and appends until the expected text appears anywhere in the collected answers. Earlier
     * answers stay in the buffer; the callback id in each expected text keeps one answer from
     * matching another.
     */
    private static void waitForAnswer(ExposedJsApi bridge, int secret, StringBuilder answers, String answer) {
        Servers.waitUntil(() -> {
            try {
                String more = bridge.retrieveJsMessages(secret, false);
                answers.append(more == null ? "" : more);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return answers.toString().contains(answer);
        });
    }

    /**
     * The left button is found by type, as the first ImageButton among the toolbar's direct
     * children.
     */
    private static View navigationButton(View toolbar) {
        for (int i = 0; i < ((ViewGroup) toolbar).getChildCount(); i++) {
            if (((ViewGroup) toolbar).getChildAt(i) instanceof ImageButton) {
                return ((ViewGroup) toolbar).getChildAt(i);
            }
        }
        throw new AssertionError("no left button");
    }
}
