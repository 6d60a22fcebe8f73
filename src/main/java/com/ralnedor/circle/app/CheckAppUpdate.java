/*
 * Asks the server through BusinessRequestFactory whether a newer version exists. The response
 * counts as an update only if it is a JSONObject with a non-empty "url". In that case an
 * AlertDialog shows its "desc", and the button with index 1 opens the url. With showUi false, the
 * no-update case stays silent.
 */
package com.ralnedor.circle.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralnedor.circle.R;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.BaseDialog;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONObject;

/**
 * Asks the server for a newer version; offers its download page when there is one.
 */
public class CheckAppUpdate {

    /** showUi: a progress dialog while asking, and a message when the app is up to date. */
    public static void check(final boolean showUi, final Activity activity) {
        // showUi is passed on to the request factory as well as used below.
        BusinessRequestFactory.checkAppUpdate(showUi, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                // A response that is not a JSONObject is handled like a response with no url.
                final String url = response instanceof JSONObject ? ((JSONObject) response).optString("url") : "";
                if (TextUtils.isEmpty(url)) {
                    if (showUi) {
                        Toast.showToast(R.string.update_latest);
                    }
                    return;
                }
                AlertDialog dialog = new AlertDialog();
                // The cast is safe here: url can only be non-empty when the response is a
                // JSONObject.
                dialog.setMessage(((JSONObject) response).optString("desc")).setLaterUpdateButtons();
                dialog.setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(BaseDialog dialog, int which) {
                        // Only the button with index 1 opens the download page; any other button
                        // does nothing here.
                        if (which == 1) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                });
                dialog.showDefault();
            }
        }).execute();
    }
}
