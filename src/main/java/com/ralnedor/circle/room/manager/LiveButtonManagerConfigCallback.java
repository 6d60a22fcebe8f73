/*
 * Callback for the quan info request made in handleClick; on any response it shows the same
 * room_051 toast that handleClick shows when the info is already loaded, without reading the
 * response.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.R;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

class LiveButtonManagerConfigCallback extends HttpCallbackEmptyImplements {
    final LiveButtonManager manager;

    LiveButtonManagerConfigCallback(LiveButtonManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(MSHttpRequest request, Object response) {
        Toast.showToast(R.string.room_051);
    }
}
