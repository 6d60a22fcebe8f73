/*
 * Shows and edits the signed-in user's circle settings in a popup: title, intro, avatar, notice,
 * join condition and live length. When the view is created, the fields are filled from the
 * session's cached CircleSetting if that cache is marked as filled. Otherwise they come from a
 * room-settings request, whose result is also written into the cache and saved with the user.
 * Title, intro, notice and avatar edits all go through saveSettings, which sends the four text
 * fields together. Join condition and live length each go through saveSetting with its own request
 * type. The popup posts RoomActivity events on create and dismiss, and closes itself when it
 * receives event type 3.
 */
package com.ralnedor.circle.activity.user.options.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.ralnedor.circle.R;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.session.CircleSetting;
import com.ralnedor.circle.session.ModifyMyInfo;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.CapturePhoto;
import com.ralnedor.circle.util.StatisticsData;
import com.ralnedor.circle.widget.ActionSheet;
import com.ralnedor.circle.widget.PopupFragment;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Description:圈子信息设置
 */

public class CircleSettingFragment extends PopupFragment implements View.OnClickListener {
    /**
     * Clickable rows. bindClickListeners gives each one this fragment as its listener, and onClick
     * dispatches on their ids.
     */
    @Bind(R.id.edit_cavator)
    TextView cavator;
    @Bind(R.id.edit_cname)
    TextView cname;
    @Bind(R.id.edit_cbrief)
    TextView cbrief;
    @Bind(R.id.edit_cannouncement)
    TextView cannouncement;
    @Bind(R.id.edit_ccondition)
    TextView ccondition;
    @Bind(R.id.edit_duration)
    TextView duration;

    /**
     * Value views, written by refreshViews and by the action-sheet callbacks. headImg also shows
     * the locally decoded picture as soon as one is picked.
     */
    @Bind(R.id.edit_cavator_img)
    ImageView headImg;
    @Bind(R.id.edit_cname_text)
    TextView name;
    @Bind(R.id.edit_ccondition_text)
    TextView conditionValue;
    @Bind(R.id.edit_duration_text)
    TextView lengthValue;
    /**
     * Keeps the layout inflated in createContentView so the same view is returned to the popup
     * base class.
     */
    private View rootView;
    /**
     * File path of the most recently picked avatar photo.
     */
    String photoPath;
    // index of the selected join condition option (0-3)
    int joinPerm;
    // selected live length value (0, 10, 30, 60, 90, 120 or 180)
    int limitLiveTime;
    /**
     * Working copies of the text fields. saveSettings sends all four, so each edit callback
     * changes one of them and then saves.
     */
    String title;
    String intro;
    String avatar;
    String notice;
    private String[] digits = {"0","1","2","3","4","5","6","7","8","9"};
    /**
     * Taken from the session user when the fragment is constructed. Values are read from it on
     * open and written back to it only after the server confirms a change, so other holders of the
     * session see the confirmed values.
     */
    CircleSetting setting = Session.getInstance().getUser().getCircleSettings();
    /**
     * Optional listener told after a successful saveSettings. When it is null, the success path
     * simply skips the notification.
     */
    CircleSettingCallback callback;

    /**
     * Lets a host react once the text fields have been saved on the server.
     */
    public interface CircleSettingCallback{
        void onSaved();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posts event type 1 before registering. This pairs with onDismiss, which posts type 2 and
        // then unregisters, so the registration lasts exactly as long as the popup.
        EventBus.getDefault().post(new RoomActivity.Event(1));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Returns early when there is no dialog, because there is then no window whose animations
        // could be changed.
        if (null == dialog){
            return;
        }
        Window window = dialog.getWindow();
        // An animation resource of 0 turns off the window's enter and exit animation for this
        // dialog.
        window.setWindowAnimations(0);
    }

    @Override
    protected View createContentView(Context context) {
        // Inflated without a parent, because the popup base class places the returned view itself.
        rootView = getLayoutInflater(getArguments()).inflate(R.layout.edit_circle_data,null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.myCircle013));
        // Binding has to come before bindClickListeners and loadSettings, because both of them use
        // the bound views.
        ButterKnife.bind(this,view);
        bindClickListeners(view);
        loadSettings();
    }

    private void bindClickListeners(View view){
        cavator.setOnClickListener(this);
        cname.setOnClickListener(this);
        cbrief.setOnClickListener(this);
        cannouncement.setOnClickListener(this);
        ccondition.setOnClickListener(this);
        duration.setOnClickListener(this);
    }

    private void loadSettings(){
        // Defaults that stay in place until settings arrive. If the request fails, they remain and
        // refreshViews is never called, so the value views keep their layout text.
        joinPerm = 0;
        limitLiveTime = 30;
        // This flag marks whether the cache has been filled. It is set at the end of a successful
        // fetch, so later opens take this branch and make no request.
        if (setting.getCircleSetting()){
            title = setting.getTitle();
            intro = setting.getIntro();
            avatar = setting.getAvatar();
            notice = setting.getNotice();
            joinPerm = setting.getJoinPerm();
            limitLiveTime = setting.getLimitLiveTime();
            refreshViews();
        }else {
            BusinessRequestFactory.getRoomSettings(true, new HttpCallbackEmptyImplements(){
                @Override
                public void onResponse(MSHttpRequest mr, Object data) {
                    super.onResponse(mr, data);
                    JSONObject body = (JSONObject)data;
                    // optString gives an empty string for a missing key, and optInt gives 0. For
                    // example, a body without limitLiveTime yields 0, which getLengthLabel shows
                    // as roomSettingLivingLength001.
                    title = body.optString("title");
                    intro = body.optString("intro");
                    avatar = body.optString("avatar");
                    notice = body.optString("notice");
                    joinPerm = body.optInt("joinPerm");
                    limitLiveTime = body.optInt("limitLiveTime");

                    setting.setTitle(title);
                    setting.setIntro(intro);
                    setting.setAvatar(avatar);
                    setting.setNotice(notice);
                    setting.setJoinPerm(joinPerm);
                    setting.setLimitLiveTime(limitLiveTime);
                    // Marks the cache as filled and persists the user, so the next open skips the
                    // request.
                    setting.setCircleSetting(true);
                    Session.getInstance().getUser().save();

                    refreshViews();
                }
                @Override
                public void onFailure(MSHttpRequest mr, MSHttpException e, Object data) {
                    super.onFailure(mr, e, data);
                }
            }).execute();
        }
    }

    /**
     * Writes the current working values into the views. Picasso shows the default avatar while the
     * image loads and also when loading fails.
     */
    final void refreshViews(){
        name.setText(title);
        Picasso.with(getContext())
                .load(Uri.parse(avatar))
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(headImg);
        conditionValue.setText(getConditionLabel(joinPerm));
        lengthValue.setText(getLengthLabel(limitLiveTime));
    }

    /**
     * Maps a join condition 0 to 3 onto its label, in the same order as the action-sheet items.
     * Any other value gives an empty string, so the view goes blank.
     */
    private String getConditionLabel(int perm){
        String label = "";
        switch (perm){
            case 0:
                label = getString(R.string.roomSettingCondition001);
                break;
            case 1:
                label = getString(R.string.roomSettingCondition002);
                break;
            case 2:
                label = getString(R.string.roomSettingCondition003);
                break;
            case 3:
                label = getString(R.string.roomSettingCondition004);
                break;
        }
        return label;
    }

    /**
     * Only the seven values offered in the live-length sheet have labels. For example, 45 falls
     * through every case and gives an empty string.
     */
    private String getLengthLabel(int length){
        String label = "";
        switch (length){
            case 0:
                label = getString(R.string.roomSettingLivingLength001);
                break;
            case 10:
                label = getString(R.string.roomSettingLivingLength002);
                break;
            case 30:
                label = getString(R.string.roomSettingLivingLength003);
                break;
            case 60:
                label = getString(R.string.roomSettingLivingLength004);
                break;
            case 90:
                label = getString(R.string.roomSettingLivingLength005);
                break;
            case 120:
                label = getString(R.string.roomSettingLivingLength006);
                break;
            case 180:
                label = getString(R.string.roomSettingLivingLength007);
                break;
        }
        return label;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_cavator:
                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_tx");
                // A picked photo is shown at once from the local file. It is then uploaded on a
                // separate thread, and the reply is parsed as JSON. Its path field becomes the new
                // avatar, and then all text fields are saved.
                CapturePhoto.getInstance().startPicking(new CapturePhoto.CapturePhotoCallback() {
                    @Override
                    public void onPhotoCaptured(final String p) {
                        photoPath = p;
                        // Cleared so that a failed upload leaves avatar null. A later saveSettings
                        // from another edit then falls back to the cached avatar instead of
                        // sending a stale value.
                        avatar = null;
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(p);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Bitmap bm= BitmapFactory.decodeStream(fis);
                        headImg.setImageBitmap(bm);
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                if(p!=null) {
                                    avatar = ModifyMyInfo.uploadFile(p);
                                }
                                try {
                                    JSONObject object = new JSONObject(avatar);
                                    avatar = object.getString("path");
                                    saveSettings();
                                } catch (JSONException e) {
                                    // When the upload reply does not parse, saveSettings is not
                                    // reached, so nothing is sent to the server for this pick.
                                    avatar = null;
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                });
                break;
            case R.id.edit_cname:
                EditInfoTextFragment fg1 = new EditInfoTextFragment();
                // Field kind 0 is the title. The result callback replaces the working title and
                // immediately resends all four text fields.
                fg1.setEditInfo(0,title, 2, 12);
                fg1.setResultContentCallback(new EditInfoTextFragment.ResultContentCallback() {
                    @Override
                    public void onResult(String name) {
                        title = name;
                        saveSettings();
                    }
                });
                fg1.show(getActivity().getSupportFragmentManager());
                break;
            case R.id.edit_cbrief:
                EditInfoTextFragment fg2 = new EditInfoTextFragment();
                // Field kind 1 is the intro. It is saved the same way as the title.
                fg2.setEditInfo(1, intro, 10, 36);
                fg2.setResultContentCallback(new EditInfoTextFragment.ResultContentCallback() {
                    @Override
                    public void onResult(String name) {
                        intro = name;
                        saveSettings();
                    }
                });
                fg2.show(getActivity().getSupportFragmentManager());
                break;
            case R.id.edit_cannouncement:
                EditInfoTextFragment fg3 = new EditInfoTextFragment();
                // Field kind 2 is the notice. It is saved the same way as the other text fields.
                fg3.setEditInfo(2, notice,0,150);
                fg3.setResultContentCallback(new EditInfoTextFragment.ResultContentCallback() {
                    @Override
                    public void onResult(String name) {
                        notice = name;
                        saveSettings();
                    }
                });
                fg3.show(getActivity().getSupportFragmentManager());
                break;
            case R.id.edit_ccondition:
                StatisticsData.trackEvent("fj_gd_qzsz_jftj");
                StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj");
                new ActionSheet()
                        .setTitleRes(R.string.roomSettingCondition000)
                        .addItem(R.string.roomSettingCondition001)
                        .addItem(R.string.roomSettingCondition002)
                        .addItem(R.string.roomSettingCondition003)
                        .addItem(R.string.roomSettingCondition004)
                        .setOnActionSelectedListener(new ActionSheet.OnActionSelectedListener() {
                            @Override
                            public void onItemSelected(ActionSheet actionSheet, int position, Object data) {
                                // Each position becomes the joinPerm of the same number, which
                                // matches getConditionLabel. For example, position 2 shows
                                // roomSettingCondition003 and sets joinPerm to 2.
                                switch (position){
                                    case 0:
                                        StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj_syyh");
                                        conditionValue.setText(R.string.roomSettingCondition001);
                                        joinPerm = 0;
                                        break;
                                    case 1:
                                        StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj_zcyh");
                                        conditionValue.setText(R.string.roomSettingCondition002);
                                        joinPerm = 1;
                                        break;
                                    case 2:
                                        StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj_qzyh");
                                        conditionValue.setText(R.string.roomSettingCondition003);
                                        joinPerm = 2;
                                        break;
                                    case 3:
                                        StatisticsData.trackEvent("wd_qz_zjqz_qzsz_jftj_qzgly");
                                        conditionValue.setText(R.string.roomSettingCondition004);
                                        joinPerm = 3;
                                        break;
                                }
                                // A position of -1 matches no case and sends nothing, so joinPerm
                                // and the label stay as they were.
                                if (position != -1){
                                    // Request type 58 is sent to the server. saveSetting also uses
                                    // this number to decide which cached field to update.
                                    saveSetting(58,String.valueOf(joinPerm));
                                }
                            }
                        }).showOnCurrentActivity();
                break;
            case R.id.edit_duration:
                StatisticsData.trackEvent("fj_gd_qzsz_mxsc");
                new ActionSheet()
                        .setTitleRes(R.string.roomSettingLivingLength000)
                        .addItem(R.string.roomSettingLivingLength001)
                        .addItem(R.string.roomSettingLivingLength002)
                        .addItem(R.string.roomSettingLivingLength003)
                        .addItem(R.string.roomSettingLivingLength004)
                        .addItem(R.string.roomSettingLivingLength005)
                        .addItem(R.string.roomSettingLivingLength006)
                        .addItem(R.string.roomSettingLivingLength007)
                        .setOnActionSelectedListener(new ActionSheet.OnActionSelectedListener() {
                            @Override
                            public void onItemSelected(ActionSheet actionSheet, int position, Object data) {
                                // Positions 0 to 6 map to 0, 10, 30, 60, 90, 120 and 180. For
                                // example, position 3 sets 60, and getLengthLabel turns that back
                                // into roomSettingLivingLength004.
                                switch (position){
                                    case 0:
                                        StatisticsData.trackEvent("wd_qz_zjqz_qzsz_mxsc_bx");
                                        lengthValue.setText(R.string.roomSettingLivingLength001);
                                        limitLiveTime = 0;
                                        break;
                                    case 1:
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
                                if (position != -1){
                                    // Request type 9. saveSetting treats every type other than 58
                                    // as the live length.
                                    saveSetting(9,String.valueOf(limitLiveTime));
                                }
                            }
                        }).showOnCurrentActivity();
                break;
        }
    }

    /**
     * Sends title, intro, avatar and notice in one request. If avatar is null, the cached avatar
     * is used instead. The image host prefix is removed before sending and added back when the
     * cache is updated. For example, a cached value of prefix plus /a/b.jpg is sent as /a/b.jpg
     * and stored again as prefix plus /a/b.jpg. On failure, the cache and views are left
     * unchanged.
     */
    final void saveSettings(){
        // the server expects the avatar path without the image host prefix
        if (avatar == null){
            avatar = setting.getAvatar();
        }
        // replace removes every occurrence of the prefix. A path that is already relative, such as
        // a fresh upload path, passes through unchanged.
        avatar = avatar.replace("http://img1.photohost.example", "");
        BusinessRequestFactory.modifyRoom(title, intro, avatar, notice, new HttpCallbackEmptyImplements(){
            @Override
            public void onResponse(MSHttpRequest mr, Object data) {
                super.onResponse(mr, data);
                showSnackbar(R.string.circleSetting011);
                // The cache is updated only after the server accepts the change, and then the
                // callback and the name view are refreshed to match.
                setting.setTitle(title);
                setting.setIntro(intro);
                setting.setNotice(notice);
                setting.setAvatar("http://img1.photohost.example"+avatar);
                Toast.showToast("保存成功");
                if (callback != null){
                    callback.onSaved();
                }
                name.setText(title);
            }
            @Override
            public void onFailure(MSHttpRequest mr, MSHttpException e, Object data) {
                super.onFailure(mr, e, data);
            }
        }).execute();
    }

    /**
     * The value travels as a string and is parsed back to an int on success to update the matching
     * cached field. If the request fails, the cache keeps the old value even though the label
     * already shows the new choice.
     */
    final void saveSetting(final int requestType,final String value){
        BusinessRequestFactory.setRoomConfig(Session.getInstance().getUser().getRoomId(), requestType,
                value, new HttpCallbackEmptyImplements(){
                    @Override
                    public void onResponse(MSHttpRequest mr, Object data) {
                        super.onResponse(mr, data);
                        // Type 58 updates joinPerm. Any other type updates limitLiveTime.
                        if (requestType == 58){
                            setting.setJoinPerm(Integer.parseInt(value));
                        }else {
                            setting.setLimitLiveTime(Integer.parseInt(value));
                        }
                        showSnackbar(R.string.circleSetting012);
                    }

                    @Override
                    public void onFailure(MSHttpRequest mr, MSHttpException e, Object data) {
                        super.onFailure(mr, e, data);
                    }
                }).execute();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posts type 2 and unregisters, mirroring onCreate. Without the unregister, EventBus would
        // keep delivering events to this dismissed fragment.
        EventBus.getDefault().post(new RoomActivity.Event(2));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomEvent(RoomActivity.Event event){
        // Only event type 3 is handled, and it closes the popup. Every other type is ignored.
        if (event.type == 3){
            dismissSafely();
        }
    }

}
