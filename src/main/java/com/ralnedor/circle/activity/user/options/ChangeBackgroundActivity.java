/*
 * Shows a two-column grid of room background images fetched from the server and lets the session
 * user preview or apply one. "Preview" loads the full image into the overlay ivPreview, and the
 * overlay becomes visible only when Picasso reports success. "Use" sends the image path to the
 * server; on response the URL is written to default shared preferences under a per-user key and a
 * ChangeBackgroundEvent is posted. currentUrl, read from those preferences in onCreate and updated
 * after each apply, decides which cell's use button is disabled. Back and navigation-left first
 * close an open preview.
 */
package com.ralnedor.circle.activity.user.options;

import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeBackgroundActivity extends ToolbarActivity {
    @Bind(R.id.recyclerView) RecyclerView recyclerView;
    @Bind(R.id.ivPreview) ImageView       ivPreview;

    /**
     * Appends "_BACKGROUND" to the user id, so user 42 gets "42_BACKGROUND"; getBackgroundUrl and
     * saveBackgroundUrl share this key, which keeps each user's choice separate.
     */
    private static String buildBackgroundKey(long userId) {
        String format = String.format("%s%s", userId, "_BACKGROUND");
        Logger.t("ChangeBackgroundActivity").d("my url key is %s", format);
        return format;
    }

    /**
     * Yields an empty string when nothing has been saved for this user, so no real image URL will
     * match it in the adapter's TextUtils.equals check.
     */
    public static String getBackgroundUrl(long userId) {
        String backgroundUrl =
                PreferenceManager.getDefaultSharedPreferences(ActivityManager.getInstance().getContext())
                        .getString(buildBackgroundKey(userId), "");
        Logger.t("ChangeBackgroundActivity").d("background url is %s", backgroundUrl);
        return backgroundUrl;
    }

    //保存背景图片的Url
    public static void saveBackgroundUrl(final long userId, final String url) {


        // commit writes synchronously and returns whether the write succeeded. The event is posted
        // only on success, so subscribers only ever receive a stored URL; on failure a toast is
        // shown instead.
        final boolean result = PreferenceManager.getDefaultSharedPreferences(ActivityManager.getInstance().getContext()).edit()
                .putString(buildBackgroundKey(userId), url).commit();
        Logger.t("ChangeBackgroundActivity").d("save background url is %s and result is %s", url,
                result);
        if (result) {
            EventBus.getDefault().post(new ChangeBackgroundEvent(url));
        }else {
            Toast.showToast("设备背景图失败");
        }


    }


    /**
     * Tapping the full-size preview hides it and drops its bitmap, so the image is not kept after
     * closing.
     */
    @OnClick(R.id.ivPreview)
    public void onPreViewContainerClick() {
        ivPreview.setVisibility(View.GONE);
        ivPreview.setImageBitmap(null);
    }

    /**
     * Page number sent with the list request; it starts at 1.
     */
    private int page = 1;

    /**
     * Backing list for the adapter; each response is appended in server order rather than
     * replacing earlier items.
     */
    List<BgImage> backgrounds = new ArrayList<>();

    MyChooseAdapter adapter = new MyChooseAdapter();

    /**
     * URL of the background currently applied for this user; the adapter compares each cell
     * against it.
     */
    String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.roomBackSetting001));
        setContentView(R.layout.activity_change_background);
        ButterKnife.bind(this);

        // Read before loadBackgrounds runs, so the first bind after the list arrives already marks
        // the applied background.
        currentUrl = getBackgroundUrl(Session
                .getInstance()
                .getUser()
                .getUid());

        recyclerView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        loadBackgrounds();


    }

    @Override
    protected boolean onNavigationLeftButtonClick() {
        // Returning false here keeps the first press on the preview's screen: it closes the
        // preview, and only a later press reaches the base behaviour.
        if (ivPreview.getVisibility() == View.VISIBLE) {
            ivPreview.setVisibility(View.GONE);
            return false;
        }
        return super.onNavigationLeftButtonClick();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar button: an open preview is closed before the activity can be
        // left.
        if (ivPreview.getVisibility() == View.VISIBLE) {
            ivPreview.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Expects a JSON object with a "result" array; any other response, or a missing array, leaves
     * the grid unchanged. Each element becomes a BgImage, and the whole grid is rebound once after
     * the loop.
     */
    private void loadBackgrounds() {
        BusinessRequestFactory.getRoomBgList(page, new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object o) {
                super.onResponse(request, o);

                if (o instanceof JSONObject) {
                    JSONArray array = ((JSONObject) o).optJSONArray("result");
                    if (array != null) {
                        int length = array.length();

                        for (int i = 0; i < length; i++) {
                            JSONObject json = array.optJSONObject(i);
                            BgImage image = new BgImage(json);
                            backgrounds.add(image);
                        }

                        adapter.notifyDataSetChanged();

                    }
                }
            }
        }).execute();
    }

    /**
     * Caches the thumbnail and the two buttons from the item layout so binding does not search the
     * view tree again.
     */
    private class ChooseViewHolder extends RecyclerView.ViewHolder {


        ImageView thumbnail;
        Button    scanButton;
        Button    useButton;

        public ChooseViewHolder(View convertView) {
            super(convertView);
            thumbnail = (ImageView) convertView.findViewById(R.id.item_changeback_img);
            scanButton = (Button) convertView.findViewById(R.id.option_scan);
            useButton = (Button) convertView.findViewById(R.id.option_use);
        }
    }

    /**
     * Missing "id" or "bgurl" keys give 0 and "" through optInt and optString.
     */
    public static class BgImage {
        public int    id;
        public String bgUrl;

        public BgImage(JSONObject json) {
            id = json.optInt("id");
            bgUrl = json.optString("bgurl");
        }
    }

    /**
     * Also acts as the Picasso callback for preview loads, so ivPreview becomes visible only after
     * the image has loaded.
     */
    class MyChooseAdapter extends RecyclerView.Adapter implements Callback {


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChooseViewHolder(((ChooseViewHolder) holder), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChooseViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return backgrounds.size();
        }

        public ChooseViewHolder createChooseViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_gridview_change_back, null);
            return new ChooseViewHolder(view);
        }

        public void bindChooseViewHolder(ChooseViewHolder holder, int position) {
            final BgImage image = backgrounds.get(position);

            Uri uri = Uri.parse(image.bgUrl);
            String replace = image.bgUrl.replaceAll(uri.getPath(), String.format("/@1000x1500-100%s", uri.getPath()));
            Picasso.with(getApplicationContext()).load(Uri.parse(replace))
                    .placeholder(R.drawable.room_default_bg)
                    .error(R.drawable.room_default_bg)
                    .into(holder.thumbnail);

            holder.scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview uses the original URL without the size prefix; the result shows
                    // or hides ivPreview through onSuccess or onError.
                    Picasso.with(getApplicationContext()).load(Uri.parse(image.bgUrl)).into(ivPreview, MyChooseAdapter.this);
                }
            });

            // The cell showing the applied background gets a disabled button with the "in use"
            // label; every other cell gets an enabled button with the apply label.
            if (TextUtils.equals(currentUrl, image.bgUrl)) {
                holder.useButton.setEnabled(false);
                holder.useButton.setText(R.string.roomBackSetting004);
            } else {
                holder.useButton.setEnabled(true);
                holder.useButton.setText(R.string.roomBackSetting003);
            }

            holder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the URL's path is sent to the server. When a response arrives, the full
                    // URL is saved, currentUrl moves to it and the grid is rebound, so the
                    // disabled button moves to this cell.
                    BusinessRequestFactory
                            .modifyRoomBg(Uri.parse(image.bgUrl).getPath(), new HttpCallbackEmptyImplements() {
                                @Override
                                public void onResponse(MSHttpRequest request, Object o) {
                                    saveBackgroundUrl(Session.getInstance().getUser().getUid(), image.bgUrl);
                                    currentUrl = image.bgUrl;
                                    notifyDataSetChanged();
                                }
                            }).execute
                    ();
                }
            });
        }

        @Override
        public void onSuccess() {
            // Called by Picasso once the full image is in ivPreview; only then is the overlay
            // shown.
            ivPreview.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError() {
            // A failed load keeps the overlay hidden rather than showing an empty or stale image.
            ivPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Posted on the default EventBus after a background URL has been stored; url is the full image
     * URL that was saved.
     */
    public static class ChangeBackgroundEvent {
        public String url;

        ChangeBackgroundEvent(String url) {
            this.url = url;
        }
    }

}
