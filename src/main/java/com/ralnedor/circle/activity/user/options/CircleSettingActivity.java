/*
 * Shows and edits one circle's settings: title, intro, avatar, notice, join condition and
 * live-time limit. The activity reads the user's cached CircleSetting when it is constructed.
 * loadSettings then fills the local fields from that cache if it is flagged as loaded; otherwise
 * it fetches them from the server, stores them in the cache, saves the user and sets the flag.
 * updateViews renders the local fields and maps the two numeric codes to labels. Each click opens
 * an editor (photo picker, text fragment or action sheet), changes the local field and calls
 * saveSetting, which sends one typed value to the server and copies it into the cache on success.
 */
package com.ralnedor.circle.activity.user.options;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.activity.user.options.fragment.EditInfoTextFragment;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.session.CircleSetting;
import com.ralnedor.circle.session.ModifyMyInfo;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.CapturePhoto;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.ActionSheet;
import com.ralnedor.foundation.app.ActivityManager;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The activity is the click listener for every editable row and dispatches on the view id in
 * onClick.
 */
public class CircleSettingActivity extends ToolbarActivity implements View.OnClickListener {

    @Bind(R.id.edit_cavator) TextView cavator;
    @Bind(R.id.edit_cname)  TextView cname;
    @Bind(R.id.edit_cbrief)  TextView cbrief;
    @Bind(R.id.edit_cannouncement)  TextView cannouncement;
    @Bind(R.id.edit_ccondition)  TextView ccondition;
    @Bind(R.id.edit_duration)   TextView duration;
    @Bind(R.id.edit_cavator_img)  ImageView headImg;
    @Bind(R.id.edit_cname_text)  TextView name;
    @Bind(R.id.edit_ccondition_text)  TextView conditionValue;
    @Bind(R.id.edit_duration_text)  TextView lengthValue;

    /**
     * Shared session cache for these settings. It is read when loading, written after a fetch and
     * written again after each save the server accepts.
     */
    CircleSetting setting ;
    String  title;
    String  intro;
    String  avatar;
    String  notice;
    /**
     * Join condition code from 0 to 3. It equals both the index of the matching action-sheet item
     * and the conditionLabel case.
     */
    int     joinPerm;
    /**
     * Live-time limit code, one of 0, 10, 30, 60, 90, 120 or 180. lengthLabel maps these codes to
     * labels, and the duration sheet sets them.
     */
    int     limitLiveTime;


    /**
     * The cache is read in the constructor, before onCreate, so Session must already hold a user
     * when the activity is created.
     */
    public CircleSettingActivity(){
        setting = Session.getInstance().getUser().getCircleSettings();
    }

    @Override
    public void onResume()
    {

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_circle_data);
        setTitle("圈子设置");
        // Binding has to come after setContentView, because the binder finds the views in the
        // inflated layout. bindClickListeners and loadSettings both rely on the bound fields.
        ButterKnife.bind(this);

        bindClickListeners( );

        loadSettings();
    }

    private void bindClickListeners( ) {
        cavator.setOnClickListener(this);
        cname.setOnClickListener(this);
        cbrief.setOnClickListener(this);
        cannouncement.setOnClickListener(this);
        ccondition.setOnClickListener(this);
        duration.setOnClickListener(this);
        // The background row is not a bound field, so it is looked up directly. Its click opens
        // another screen.
        findViewById(R.id.edit_cbackground).setOnClickListener(this);
    }

    private void loadSettings() {

        // These defaults remain only when the fetch below fails, because onFailure overwrites
        // nothing. Both success paths replace them.
        joinPerm        = 0;
        limitLiveTime   = 30;

        // Cached path: when the cache is flagged as loaded, its values are copied and rendered
        // with no request sent.
        if(setting.getCircleSetting() ) {

            title        = setting.getTitle();
            intro        = setting.getIntro();
            avatar       = setting.getAvatar();
            notice       = setting.getNotice();
            joinPerm     = setting.getJoinPerm();
            limitLiveTime = setting.getLimitLiveTime();
            updateViews();
            return;
        }

        BusinessRequestFactory.getRoomSettings(true ,new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                super.onResponse(request, response);
                // The response is treated as a JSONObject. The opt getters return an empty string
                // or 0 for a missing key, so a missing limitLiveTime becomes 0, not the default
                // 30.
                JSONObject json = (JSONObject) response;

                title        = json.optString("title");
                intro        = json.optString("intro");
                avatar       = json.optString("avatar");
                notice       = json.optString("notice");
                joinPerm     = json.optInt("joinPerm");
                limitLiveTime = json.optInt("limitLiveTime");

                // Writes the fetched values into the shared cache and sets its flag, so the next
                // time this screen opens, loadSettings takes the cached branch. save then persists
                // the user.
                setting.setTitle(title);
                setting.setIntro(intro);
                setting.setAvatar(avatar);
                setting.setNotice(notice);
                setting.setJoinPerm(joinPerm);
                setting.setLimitLiveTime(limitLiveTime);
                setting.setCircleSetting(true);
                Session.getInstance().getUser().save();

                updateViews();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object response) {
                // On failure the fields keep their defaults and updateViews is not called, so the
                // labels stay as they were in the layout.
                super.onFailure(request, exception, response);

            }
        }).execute();
    }

    /**
     * Renders the title, avatar and the two coded values. Both load paths call it once the fields
     * are filled.
     */
    final void updateViews() {

        name.setText(title);

        // Loads the avatar asynchronously into headImg. The default drawable shows while loading
        // and also when loading fails.
        Picasso.with(this).load(Uri.parse(avatar) )
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(headImg);

        conditionValue.setText(conditionLabel(joinPerm));

        lengthValue.setText(lengthLabel(limitLiveTime));
    }

    /**
     * Maps a join code to its label; a code outside 0 to 3 gives an empty string. Example: code 2
     * gives roomSettingCondition003.
     */
    private String conditionLabel( int code ) {

        String cond = "";
        switch ( code ) {
            case 0 :
                cond = getString(R.string.roomSettingCondition001);
                break;
            case 1 :
                cond = getString(R.string.roomSettingCondition002);
                break;
            case 2 :
                cond = getString(R.string.roomSettingCondition003);
                break;
            case 3 :
                cond = getString(R.string.roomSettingCondition004);
                break;
        }

        return cond;
    }

    /**
     * Maps a live-time code to its label. Only the seven listed values have labels: for example,
     * 30 gives roomSettingLivingLength003, while 45 gives an empty string.
     */
    private String lengthLabel( int code ) {
        String length ="";
        switch ( code ) {
            case 0 :
                length = getString(R.string.roomSettingLivingLength001);
                break;
            case 10 :
                length = getString(R.string.roomSettingLivingLength002);
                break;
            case 30:
                length = getString(R.string.roomSettingLivingLength003);
                break;
            case 60:
                length =getString(R.string.roomSettingLivingLength004);
                break;
            case 90:
                length =getString(R.string.roomSettingLivingLength005);
                break;
            case 120:
                length =getString(R.string.roomSettingLivingLength006);
                break;
            case 180:
                length =getString(R.string.roomSettingLivingLength007);
                break;
        }
        return length ;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_cavator:
                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_tx");

                // Avatar flow: clear the local avatar, decode the picked file and show it at once,
                // then upload it and save the resulting path on a separate thread.
                CapturePhoto.getInstance().startPicking(new CapturePhoto.CapturePhotoCallback() {

                    @Override
                    public void onPhotoCaptured( final String imagePath ) {
                        avatar = null;
                        FileInputStream is=null;
                        try {
                            is = new FileInputStream(imagePath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The preview comes from the local file before the upload finishes, so it
                        // is shown whatever the upload's outcome.
                        headImg.setImageBitmap(BitmapFactory.decodeStream(is));

                        // The upload and the follow-up save run on a new thread, not on the UI
                        // thread.
                        new Thread() {

                            public void run() {

                                super.run();
                                if ( imagePath != null ) {
                                    avatar = ModifyMyInfo.uploadFile(imagePath);
                                }

                                try {
                                    // The upload result is parsed as JSON, and its "path" value
                                    // has the image host prefix removed. Only the relative path is
                                    // sent with type 101; saveSetting adds the prefix back when
                                    // caching it. A JSONException skips the save.
                                    JSONObject object = new JSONObject(avatar);

                                    avatar = object.getString("path");
                                    avatar = avatar.replace("http://img1.media.example","");
                                    saveSetting(101, avatar );

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }.start();

                    }
                });
                break;
            case R.id.edit_cname:

                EditInfoTextFragment fragmentName = new EditInfoTextFragment();
                // The edited text becomes the local title before saveSetting sends it with type
                // 102. The name label changes only once the server accepts it.
                fragmentName.setEditInfo(0, title,2,12);
                fragmentName.setResultContentCallback(new EditInfoTextFragment.ResultContentCallback() {
                    @Override
                    public void onResult(String text) {
                        title = text;
                        saveSetting(102, title);
                    }
                });
                fragmentName.show(getSupportFragmentManager());
                break;
            case R.id.edit_cbrief:
                EditInfoTextFragment fragmentBrief = new EditInfoTextFragment();
                // The edited intro is saved with type 103. The cached intro changes only when the
                // request succeeds.
                fragmentBrief.setEditInfo(1, intro ,10,36);
                fragmentBrief.setResultContentCallback(new EditInfoTextFragment.ResultContentCallback() {
                    @Override
                    public void onResult(String text) {
                        intro = text;
                        saveSetting(103, intro);
                    }
                });
                fragmentBrief.show(getSupportFragmentManager());
                break;
            case R.id.edit_cannouncement:
                EditInfoTextFragment fragmentAnnouncement = new EditInfoTextFragment();
                // The edited notice is stored locally and then sent with type 16.
                fragmentAnnouncement.setEditInfo(2, notice ,0,150);
                fragmentAnnouncement.setResultContentCallback(new EditInfoTextFragment.ResultContentCallback() {
                    @Override
                    public void onResult(String text) {
                        notice = text;
                        saveSetting(16, notice);
                    }
                });
                fragmentAnnouncement.show(getSupportFragmentManager());
                break;
            case R.id.edit_ccondition:

                StatisticsData.trackEvent("fj_gd_qzsz_jftj");
                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj");

                // Items are added in code order, so the selected index equals the join code: item
                // 0 gives 0, and so on up to item 3, which gives 3.
                new ActionSheet().addItem(R.string.roomSettingCondition001)
                        .addItem(R.string.roomSettingCondition002).addItem(R.string.roomSettingCondition003).addItem(
                        R.string.roomSettingCondition004).setOnActionSelectedListener ( new ActionSheet.OnActionSelectedListener() {

                    @Override
                    public void onItemSelected(ActionSheet actionSheet, int which, Object data) {

                        switch ( which ) {
                            case 0 :
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj_syyh");
                                conditionValue.setText(R.string.roomSettingCondition001);
                                joinPerm = 0;
                                break;
                            case 1 :
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj_zcyh");
                                conditionValue.setText(R.string.roomSettingCondition002);
                                joinPerm = 1;
                                break;
                            case 2 :
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj_qzyh");
                                conditionValue.setText(R.string.roomSettingCondition003);
                                joinPerm = 2;
                                break;
                            case 3 :
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj_qzgly");
                                conditionValue.setText(R.string.roomSettingCondition004);
                                joinPerm = 3;
                                break;
                        }

                        // An index of -1 skips saving. Any other index sends the current joinPerm
                        // as text with type 58, and saveSetting parses it back on success. The
                        // label and joinPerm change before the server answers.
                        if ( which != -1  ) {
                            saveSetting(58, String.valueOf(joinPerm ));
                        }
                    }
                } ).showOnCurrentActivity();
                break;
            case R.id.edit_duration:

                StatisticsData.trackEvent("fj_gd_qzsz_mxsc");
                // Seven items in ascending order. The selected index maps to a limit code: 0 to 0,
                // 1 to 10, 2 to 30, 3 to 60, 4 to 90, 5 to 120 and 6 to 180.
                new ActionSheet().addItem(R.string.roomSettingLivingLength001)
                        .addItem(R.string.roomSettingLivingLength002).addItem(R.string.roomSettingLivingLength003)
                        .addItem(R.string.roomSettingLivingLength004).addItem(R.string.roomSettingLivingLength005)
                        .addItem(R.string.roomSettingLivingLength006).addItem(R.string.roomSettingLivingLength007)
                        .setOnActionSelectedListener ( new ActionSheet.OnActionSelectedListener()
                {
                    @Override
                    public void onItemSelected(ActionSheet actionSheet, int which, Object data) {

                        switch (which ) {
                            case 0 :
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_mxsc_bx");
                                lengthValue.setText(R.string.roomSettingLivingLength001);
                                limitLiveTime = 0;
                                break;
                            case 1 :
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_mxsc_10");
                                lengthValue.setText(R.string.roomSettingLivingLength002);
                                limitLiveTime = 10;
                                break;
                            case 2:
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_mxsc_30");
                                lengthValue.setText(R.string.roomSettingLivingLength003);
                                limitLiveTime = 30;
                                break;
                            case 3:
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_mxsc_60");
                                lengthValue.setText(R.string.roomSettingLivingLength004);
                                limitLiveTime = 60;
                                break;
                            case 4:
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_mxsc_90");
                                lengthValue.setText(R.string.roomSettingLivingLength005);
                                limitLiveTime = 90;
                                break;
                            case 5:
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_mxsc_120");
                                lengthValue.setText(R.string.roomSettingLivingLength006);
                                limitLiveTime = 120;
                                break;
                            case 6:
                                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_mxsc_180");
                                lengthValue.setText(R.string.roomSettingLivingLength007);
                                limitLiveTime = 180;
                                break;
                        }

                        // Same rule as the join sheet: -1 skips saving. Otherwise the limit is
                        // sent as text with type 9, for example index 4 sends "90".
                        if ( which != -1  ) {
                            saveSetting(9, String.valueOf(limitLiveTime));
                        }

                    }
                }).showOnCurrentActivity();


                break;
            case R.id.edit_cbackground:
                // Opens the background screen by its relative class name through ActivityManager.
                ActivityManager.getInstance().startActivity(".activity.user.options.ChangeBackground");
                break;
            default:
                break;
        }
    }

    /**
     * 保存设置
     * @param type 设置项类型：58 加入条件, 9 直播时长, 101 头像, 102 名称, 103 简介, 16 公告
     * @param value 设置值
     */
    final void saveSetting (final int type, final String value ) {

        // Sends one typed value for the user's room. The cache is updated only in onResponse, so a
        // failed request leaves the cached setting unchanged, while the local field and any label
        // already changed keep their new values.
        BusinessRequestFactory.setRoomConfig(Session.getInstance().getUser().getRoomId(), type , value ,new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object response) {
                super.onResponse(request, response);

                // The numeric types 58 and 9 are parsed back from the string that was sent, so
                // "60" becomes 60. A type outside the six handled here changes nothing locally.
                if ( type == 58  ) {
                    setting.setJoinPerm(Integer.parseInt(value));

                } else if ( type == 9) {
                    setting.setLimitLiveTime(Integer.parseInt(value));
                } else if ( type == 101 ) {
                    // The avatar is cached with the host prefix restored in front of the relative
                    // path that was sent.
                    setting.setAvatar( "http://img1.media.example"+value);
                } else if ( type == 102 ) {

                    setting.setTitle(value);
                    // The title is the only type whose label is refreshed here. The condition and
                    // duration labels were already set when the sheet item was chosen.
                    name.setText(value);
                } else if ( type == 103 ) {
                    setting.setIntro(value);
                } else if ( type == 16 ) {
                    setting.setNotice(notice);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object response) {
                super.onFailure(request, exception, response);

            }
        }).execute();
    }
}
