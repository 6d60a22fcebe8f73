/*
 * Callback for the periodic request-count poll. Each success posts the manager's
 * permissionRetryTask again on the global queue, and each response updates the tvTips badge from
 * the reqCount field.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;

import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

import java.util.Locale;

import org.json.JSONObject;

class AudienceManagerMeTipsCallback extends HttpCallbackEmptyImplements {
    final AudienceManagerMeTipsPollTask task;

    AudienceManagerMeTipsCallback(AudienceManagerMeTipsPollTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(MSHttpRequest request) {
        // schedule the next poll in ten seconds
        GlobalThreadQueue.getInstance().postDelayed(this.task.manager.permissionRetryTask, 10000L);
    }

    @Override
    public void onResponse(MSHttpRequest request, Object data) {
        if (this.task.manager.roomActivity == null || this.task.manager.roomActivity.isFinishing()) {
            // Removing the pending callbacks ends the poll loop once the room activity is gone.
            GlobalThreadQueue.getInstance().removeCallbacks(this.task.manager.permissionRetryTask);
            return;
        }
        int count;
        // Data that is not JSON leaves the badge as it was.
        if (data instanceof JSONObject) {
            // optInt gives 0 when reqCount is absent, so a reply without the field hides the
            // badge.
            count = ((JSONObject) data).optInt("reqCount");
            if (count == 0) {
                this.task.manager.tvTips.setVisibility(View.GONE);
                return;
            }
            this.task.manager.tvTips.setVisibility(View.VISIBLE);
            // Counts above 99 get a trailing plus: 150 shows as "150+", while 42 shows as "42".
            if (count > 99) {
                this.task.manager.tvTips.setText(String.format(Locale.getDefault(), "%d+", new Object[]{Integer.valueOf(count)}));
            } else {
                this.task.manager.tvTips.setText(String.valueOf(count));
            }
        }
    }
}
