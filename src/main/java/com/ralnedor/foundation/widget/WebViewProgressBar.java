/*
 * Adds a full-width progress bar to the top of a given CoordinatorLayout when constructed, and
 * lets callers show it, hide it and update its value.
 */
package com.ralnedor.foundation.widget;

import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralnedor.foundation.R;

public class WebViewProgressBar {

    private ProgressBar progressBar;
    private View progressView;

    public WebViewProgressBar(CoordinatorLayout coordinatorLayout) {
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        addProgressView(coordinatorLayout, lp);
    }

    private void addProgressView(ViewGroup parentView, ViewGroup.LayoutParams lp) {
        // Inflated without a root, so the CoordinatorLayout params passed to addView decide its
        // placement.
        progressView = ViewGroup.inflate(parentView.getContext(), R.layout.widget_webview_progressbar, null);
        progressBar = (ProgressBar) progressView.findViewById(R.id.web_view_progressbar);
        // With a maximum of 100, setProgress takes a percentage; for example, 50 fills half the
        // bar.
        progressBar.setMax(100);
        parentView.addView(progressView, lp);
    }

    public void hide() {
        // Hides the whole inflated layout, not just the bar, and frees the space it took up.
        progressView.setVisibility(View.GONE);
    }

    public void show() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
