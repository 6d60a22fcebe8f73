/*
 * Extends Cordova's system chrome client so that page-load progress shows on a WebViewProgressBar.
 * The latest progress value is stored, so a bar attached in the middle of a load still shows the
 * current value. The bar is hidden at 100 and otherwise shown with that value. Console messages
 * and new-window requests go on to Cordova's handling.
 */
package com.ralnedor.circle.activity.common;

import android.os.Message;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.ralnedor.foundation.widget.WebViewProgressBar;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class YHCWebChromeClient extends SystemWebChromeClient {
    /**
     * Last value from onProgressChanged; it stays 0 until the first call.
     */
    private int progress;
    private WebView webView;
    private WebViewProgressBar progressBar;

    public YHCWebChromeClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        this.webView = view;
        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String params = consoleMessage.message();
        // command messages from the page are recognised but not handled
        if (!TextUtils.isEmpty(params) && params.startsWith("ralnedor-cmd:")) {
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        this.progress = newProgress;
        updateProgress();
    }

    public void setProgressBar(WebViewProgressBar progressBar) {
        this.progressBar = progressBar;
        // Applies the stored progress at once, so a bar set before any progress call is shown at
        // 0.
        updateProgress();
    }

    private void updateProgress() {
        if (this.progressBar != null) {
            // For example, 40 shows the bar at 40, and 100 hides it.
            if (progress == 100) {
                progressBar.hide();
            } else {
                progressBar.show();
                progressBar.setProgress(progress);
            }
        }
    }
}
