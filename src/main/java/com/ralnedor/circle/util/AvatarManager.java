/*
 * Loads user avatars into ImageViews, fetching missing avatar URLs from the server in batches. A
 * view whose user already has a cached URL is handed straight to Picasso. Otherwise the view shows
 * the default image and is queued in pendingViews, and a delayed run on GlobalThreadQueue sends up
 * to 20 queued users in one request. The response caches each URL and shows it only on views still
 * waiting for that same user, then schedules the next batch until the queue drains. The requesting
 * flag is read and written only while holding the pendingViews lock, so just one batch is in
 * flight at a time.
 */
package com.ralnedor.circle.util;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.http.BusinessRequest;
import com.ralnedor.foundation.app.FoundationEvents;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.net.NetStateCheck;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public final class AvatarManager implements Runnable {

    /**
     * Maps user id to avatar URL. Nothing in this class removes entries. Access goes through its
     * own lock because cacheUrl is also called from the network callback.
     */
    private final LinkedHashMap<Long, String> urlCache = new LinkedHashMap<Long, String>();

    /**
     * Maps each waiting view to the user id it should show. Because the key is the view, rebinding
     * a reused view to another user replaces its old id. Insertion order decides which 20 views go
     * into the next batch.
     */
    final LinkedHashMap<ImageView, Long> pendingViews = new LinkedHashMap<ImageView, Long>();

    private static AvatarManager instance;

    /**
     * True while a batch request is in flight. run returns early while it is set, and every
     * callback path clears it before scheduling again.
     */
    boolean requesting;

    public static synchronized AvatarManager getInstance() {
        if (instance == null) {
            instance = new AvatarManager();
        }
        return instance;
    }

    private AvatarManager() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    /**
     * An event whose what is 5 schedules a batch 600 ms later. All other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(FoundationEvents e) {
        switch (e.what) {
            case 5:
                scheduleRequest(600);
                break;
        }
    }

    public void cacheUrl(long userId, String url) {
        synchronized (urlCache) {
            urlCache.put(userId, url);
        }
    }

    public void loadAvatar(long userId, ImageView imageView) {
        if (imageView == null) {
            return;
        }

        String url;
        synchronized (urlCache) {
            url = urlCache.get(userId);
        }

        // The view is removed from the queue so that a late response for a user it previously
        // showed cannot overwrite this image.
        if (!TextUtils.isEmpty(url)) {
            synchronized (pendingViews) {
                pendingViews.remove(imageView);
            }
            showAvatar(url, imageView);
        } else {
            synchronized (pendingViews) {
                // scheduleRequest removes any run already posted before posting a new one.
                // Repeated calls within 600 ms therefore push the batch back, and the request
                // fires 600 ms after the last call.
                imageView.setImageResource(R.drawable.default_avatar);
                pendingViews.put(imageView, userId);
                scheduleRequest(600);
            }
        }
    }

    @Override
    public void run() {
        synchronized (pendingViews) {
            if (requesting || pendingViews.size() == 0) {
                return;
            }
            requesting = true;

            // at most 20 views per request
            LinkedHashMap<ImageView, Long> requestList = new LinkedHashMap<ImageView, Long>();
            int count = 0;
            for (ImageView key: pendingViews.keySet()) {
                // count is incremented before the check, so the 21st key breaks the loop. The
                // views sent stay in pendingViews until the response removes them.
                if ((++count) > 20) {
                    break;
                }
                requestList.put(key, pendingViews.get(key));
            }

            requestAvatars(requestList);
        }
    }

    private void requestAvatars(LinkedHashMap<ImageView, Long> map) {
        // ids and views are filled in the same order, so index i of the response array lines up
        // with both.
        final JSONArray ids = new JSONArray();
        final LinkedList<ImageView> views = new LinkedList<ImageView>();
        for (ImageView key : map.keySet()) {
            views.add(key);
            ids.put(map.get(key));
        }

        BusinessRequest req = new BusinessRequest.Builder()
                .setMethod(1)
                .setUrl("msvr://api/user/avatar")
                .addParam("ids", ids)
                .setCallback(new HttpCallbackEmptyImplements() {

                    private JSONArray response;

                    @Override
                    public void onStart(MSHttpRequest request) {
                    }

                    @Override
                    public void onResponse(MSHttpRequest request, Object response) {
                        if (response instanceof JSONArray) {
                            this.response = (JSONArray) response;
                            // If the response is shorter than the request, the views past its
                            // length stay queued and are sent again by the run scheduled below.
                            int length = Math.min(this.response.length(), ids.length());
                            synchronized (pendingViews) {
                                for (int i = 0; i < length; i++) {
                                    long id = ids.optLong(i);
                                    String url = this.response.optString(i);
                                    if (!TextUtils.isEmpty(url)) {
                                        cacheUrl(id, url);
                                        ImageView iv = views.get(i);
                                        // remove returns the id the view is waiting for now.
                                        // Example: a view is queued for user 7 and rebound to user
                                        // 9 before the reply arrives. id2 is 9, which is not 7, so
                                        // the URL is only cached. The Long is unboxed for the
                                        // comparison, so values are compared.
                                        Long id2 = pendingViews.remove(iv);
                                        // the view may have been rebound to another user meanwhile
                                        if (id2 != null && id2 == id) {
                                            showAvatar(url, iv);
                                        }
                                    } else {
                                        // An empty URL drops the view from the queue so it is not
                                        // asked for again, and it keeps the default image.
                                        ImageView iv = views.get(i);
                                        pendingViews.remove(iv);
                                    }
                                }
                                // Clearing the flag and scheduling another run lets the remaining
                                // queued views drain 20 at a time.
                                requesting = false;
                                scheduleRequest(600);
                            }
                        } else {
                            // A response that is not an array is handled like a failure. Nothing
                            // was removed from the queue, so the same views are retried after 5000
                            // ms.
                            synchronized (pendingViews) {
                                requesting = false;
                                scheduleRequest(5000);
                            }
                        }
                    }

                    @Override
                    public void onFailure(MSHttpRequest request, MSHttpException exception, Object response) {
                        synchronized (pendingViews) {
                            requesting = false;
                            scheduleRequest(5000);
                        }
                    }
                })
                .setAutoSign(false)
                .build();

        req.execute();
    }

    private void scheduleRequest(long delay) {
        // When getNetworkType returns a negative value nothing is posted. Queued views then wait
        // until a later loadAvatar call or event schedules a run.
        if (NetStateCheck.getNetworkType() >= 0) {
            GlobalThreadQueue.getInstance().removeCallbacks(this);
            GlobalThreadQueue.getInstance().postDelayed(this, delay);
        }
    }

    /**
     * Picasso shows the default image while loading and again if the load fails.
     */
    private void showAvatar(String url, ImageView imageView) {
        Picasso.with(imageView.getContext()).load(Uri.parse(url))
            .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(imageView);
    }
}
