package com.ralnedor.circle.activity.login;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequest;

/**
 * The user agreement (page alias "eula"): the business server's page in a WebView.
 */
public class EulaActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(R.string.eula_title);
        webView.loadUrl(BusinessRequest.resolveUrl("msvr://eula"));
    }
}
