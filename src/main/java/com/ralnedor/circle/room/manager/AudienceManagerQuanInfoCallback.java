/*
 * Callback for the quan info request. It builds a QuanInfo from the JSON reply, stores it on the
 * manager, shows its avatar and title in the header views and posts it as a sticky event.
 */
package com.ralnedor.circle.room.manager;

import android.net.Uri;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.ralnedor.circle.bean.QuanInfo;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class AudienceManagerQuanInfoCallback extends HttpCallbackEmptyImplements {
    final AudienceManager manager;

    AudienceManagerQuanInfoCallback(AudienceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(MSHttpRequest msHttpRequest, Object data) {
        // Responses that arrive after the activity is finishing or cleared are ignored.
        if (!(this.manager.roomActivity == null || this.manager.roomActivity.isFinishing())) {
            if (data instanceof JSONObject) {
                this.manager.quanInfo = new QuanInfo((JSONObject) data);
                // Picasso loads the avatar URI asynchronously into ivQuanzi, with the activity as
                // context.
                Picasso.with(this.manager.roomActivity).load(Uri.parse(this.manager.quanInfo.avatar)).into(this.manager.ivQuanzi);
                this.manager.tvQuanziName.setText(this.manager.quanInfo.title);
                Logger.t(AudienceManager.TAG).d("获取到圈子信息,发送事件 : QuanInfo", new Object[0]);
                EventBus.getDefault().postSticky(this.manager.quanInfo);
            }
        }
    }
}
