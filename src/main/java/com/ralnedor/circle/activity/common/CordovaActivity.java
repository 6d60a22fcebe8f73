/*
 * Hosts a Cordova web view and loads the page whose address comes in the "acURL" extra, either
 * from the starting intent, from a later intent, or from saved state when the activity is
 * recreated. makeWebViewEngine keeps the engine that Cordova builds. onCreate uses it to attach a
 * chrome client that drives the progress bar, and the left button and error handling use it to
 * reach the underlying WebView. Cordova page events arrive in onMessage, which hides the bar when
 * a page finishes and swaps the page for a dialog when loading fails. Back moves through the web
 * history before leaving the activity.
 */
package com.ralnedor.circle.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.AlertDialogFactory;
import com.ralnedor.circle.widget.BaseDialog;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.widget.WebViewProgressBar;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaActivity extends org.apache.cordova.CordovaActivity {
    WebViewProgressBar progressBar;
    /**
     * Assigned in makeWebViewEngine during Cordova's init, so it is already set when onCreate
     * reaches the progress bar setup.
     */
    CordovaWebViewEngine webViewEngine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init has to run before any loadUrl, because it creates appView and the engine.
        super.init();
        // On recreation the saved address wins and the intent extra is not read; a missing or
        // empty value loads nothing.
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString("acURL");
            if (!TextUtils.isEmpty(url)) {
                appView.loadUrl(url);
            }
        } else {
            loadUrlFromIntent(getIntent());
        }
        // The container view must be a CoordinatorLayout or this cast throws ClassCastException.
        progressBar = new WebViewProgressBar((CoordinatorLayout) getContainerView());
        // The progress client is attached only for the system WebView engine; with any other
        // engine, onMessage still hides the bar, but nothing feeds it progress.
        if (webViewEngine instanceof SystemWebViewEngine && webViewEngine.getView() instanceof SystemWebView) {
            YHCWebChromeClient client = new YHCWebChromeClient((SystemWebViewEngine) webViewEngine);
            client.setProgressBar(progressBar);
            ((SystemWebView) webViewEngine.getView()).setWebChromeClient(client);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadUrlFromIntent(intent);
    }

    /**
     * A null intent or an empty extra leaves the current page as it is.
     */
    private void loadUrlFromIntent(Intent intent) {
        if (intent != null) {
            String url = intent.getStringExtra("acURL");
            if (!TextUtils.isEmpty(url)) {
                appView.loadUrl(url);
            }
        }
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        webViewEngine = super.makeWebViewEngine();
        webViewEngine.getCordovaWebView();
        return webViewEngine;
    }

    /**
     * Left empty so that Cordova's own error display never appears; load errors are shown through
     * showErrorDialog instead.
     */
    @Override
    public void displayError(String title, String message, String button, boolean exit) {
    }

    /**
     * Returns true when the caller should finish right away, which happens when there is no
     * WebView or nothing has loaded yet. It returns false when the page script decides, and that
     * script may finish the activity later.
     */
    @Override
    protected boolean onNavigationLeftButtonClick() {
        if (!(webViewEngine.getView() instanceof WebView)) {
            return true;
        }
        WebView webView = (WebView) webViewEngine.getView();
        if (TextUtils.isEmpty(webView.getUrl())) {
            return true;
        } else {
            runLeftButtonScript();
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cordova's activity only hands the item to its plugins: the toolbar's left button is the base activity's
        if (item.getItemId() == android.R.id.home && onNavigationLeftButtonClick()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // For example, after following two links, two back presses return to the first page and a
        // third leaves the activity.
        if (appView.canGoBack()) {
            appView.backHistory();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Each branch acts only while the activity is neither destroyed nor past state saving, so
        // no UI is touched after teardown.
        if ("onPageStarted".equals(id) && !isDestroyed() && !isSavedState()) {
        } else if ("onPageFinished".equals(id) && !isDestroyed() && !isSavedState()) {
            progressBar.hide();
        } else if ("onReceivedError".equals(id) && !isDestroyed() && !isSavedState()) {
            showErrorDialog();
            progressBar.hide();
        }
        return super.onMessage(id, data);
    }

    private void runLeftButtonScript() {
        WebView webView = (WebView) webViewEngine.getView();
        // Asks the page's global app object; if it has no onNavigationLeftButtonClick function,
        // the script returns true.
        String script = "(function fireLBClick(){if (app && app.onNavigationLeftButtonClick instanceof Function){return app.onNavigationLeftButtonClick()}else{return true}})();";
        webView.evaluateJavascript(script, new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                handleJsResult((String) o);
            }

            public void handleJsResult(String result) {
                // evaluateJavascript passes back the JSON form of the result, so true arrives as
                // "true" and null or undefined as "null". Either one closes the activity, while
                // "false" or any other value keeps it open.
                if ("true".equalsIgnoreCase(result) || "null".equalsIgnoreCase(result)) {
                    GlobalThreadQueue.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void showErrorDialog() {
        // The engine is destroyed before the dialog appears, so the failed page is gone and this
        // activity can't load again.
        webViewEngine.destroy();
        String str = getString(R.string.roomSignin002);

        AlertDialog alertDialog = AlertDialogFactory.createOkDialog(str, getString(R.string.app_006))
                .setTitle(str);
        alertDialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(BaseDialog dialog, int which) {
                switch (which) {
                    // Only which equal to 1 finishes the activity; any other value closes nothing
                    // here.
                    case 1:
                        finish();
                        break;

                    default:
                        break;
                }
            }
        });

        alertDialog.showDefault();
    }
}
