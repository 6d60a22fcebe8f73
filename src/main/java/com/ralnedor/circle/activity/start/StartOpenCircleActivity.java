/*
 * Screen for opening a new circle: the user takes a cover photo, enters a name and an
 * introduction, and starts broadcasting. onCreate hides the system chrome, moves focus to the root
 * container and seeds PublishStateMachine. It then posts camera preview setup to
 * GlobalThreadQueue, where a KSYStreamer is attached to a 9:16 CameraGLSurfaceView. capturePhoto
 * shows the photo and uploads it on a background thread, storing the result in uploadedCover.
 * publishCircle needs that upload, filters and validates both texts, and then createCircle asks
 * the server for the circle and opens its room.
 */
package com.ralnedor.circle.activity.start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ksy.recordlib.service.core.KSYStreamer;
import com.ksy.recordlib.service.core.KSYStreamerConfig;
import com.ksy.recordlib.service.view.CameraGLSurfaceView;
import com.orhanobut.logger.Logger;
import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.manager.ConnectPromptManager;
import com.ralnedor.circle.room.manager.VideoManager;
import com.ralnedor.circle.room.video.KSYKey;
import com.ralnedor.circle.session.ModifyMyInfo;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.CapturePhoto;
import com.ralnedor.circle.util.EmojiFilter;
import com.ralnedor.circle.util.SensitiveWordsManager;
import com.ralnedor.circle.widget.AlertDialogFactory;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.StateMachine;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开版界面
 */
public class StartOpenCircleActivity extends ToolbarActivity implements View.OnClickListener,View.OnFocusChangeListener{
    private EditText nameEdit,infoEdit;
    ImageView coverImage;
    private String circleName,circleInfo;
    /**
     * photoPath is set as soon as a photo is taken. uploadedCover is set only once the upload
     * reply parses, and becomes null if that reply is not JSON with a path field.
     */
    String uploadedCover,photoPath;
    CameraGLSurfaceView cameraView;
    RelativeLayout previewLayout;
    KSYStreamer streamer;
    ViewGroup rootContainer;
    /**
     * Holds the publish flags and the current state; the transitions are in
     * PublishStateMachine.onValuesChanged.
     */
    PublishStateMachine publishState;
    private FrameLayout videoContainer,cameraFrame;
    private boolean enabledFlag = true,visibleFlag=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In pan mode the window is shifted, not resized, when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.fragment_open_circle);
        fullScreen();
        getFoundationToolbar().setVisibility(View.GONE);
        findViewById(R.id.opencircle_close).setOnClickListener(this);
        cameraFrame=(FrameLayout) findViewById(R.id.opencircle_camera);
        cameraFrame.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.opencircle_editname);
        nameEdit.setFilters(new InputFilter[] { new EmojiFilter() });
        nameEdit.setOnFocusChangeListener(this);
        infoEdit = (EditText) findViewById(R.id.opencircle_editinfo);
        infoEdit.setFilters(new InputFilter[] { new EmojiFilter() });
        infoEdit.setOnFocusChangeListener(this);
        coverImage =(ImageView) findViewById(R.id.opencircle_fengmian);
        findViewById(R.id.opencircle_linear).setOnClickListener(this);
        findViewById(R.id.opencircle_meiyan).setOnClickListener(this);
        findViewById(R.id.opencircle_play).setOnClickListener(this);
        findViewById(R.id.opencircle_fanzhuan).setOnClickListener(this);
        rootContainer =  (FrameLayout)findViewById(R.id.opencircle_container);
        // Making the root focusable and giving it focus keeps both EditTexts from taking focus,
        // and so from opening the keyboard, when the screen first appears.
        rootContainer.setFocusable(true);
        rootContainer.setFocusableInTouchMode(true);
        rootContainer.requestFocus();
        rootContainer.requestFocusFromTouch();
        clearEditFocus();
        publishState = new PublishStateMachine(null);
        // Starting values: not publishing, not connected, circle not created, default key. apply
        // stores them without naming a state, while commitWithState later also passes one.
        publishState.edit()
                .put("isPublish", false)
                .put("isConnect", false)
                .put("isCreated", false)
                .put("publishKey", KSYKey.DEFAULT_KEY)
                .apply();
        videoContainer = (FrameLayout) findViewById(R.id.opencircle_container);
        VideoManager videoManager = new VideoManager(null);
        videoManager.attach(null, videoContainer, -1);
        // Camera setup runs later from GlobalThreadQueue, after onCreate returns. The null checks
        // on cameraView and streamer limit it to one preview and one streamer.
        GlobalThreadQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ConnectPromptManager connectPromptManager = new ConnectPromptManager(null);
                connectPromptManager.showState(0);
                if (cameraView == null) {
                    FrameLayout.LayoutParams cameraFrameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    previewLayout = new RelativeLayout(rootContainer.getContext());
                    // Index 0 places the preview below the container's other children, so the
                    // controls stay drawn on top of it.
                    rootContainer.addView(previewLayout, 0, cameraFrameLayoutParams);
                    cameraView = new CameraGLSurfaceView(rootContainer.getContext(), null);
                    cameraView.setBackgroundColor(Color.TRANSPARENT);
                    // The preview keeps a 9:16 portrait ratio based on the full screen height plus
                    // the virtual keys; e.g. a height of 1920 px gives 1920 * 9 / 16 = 1080 px of
                    // width, aligned to the top left.
                    int realHeight = getAppHeight() + getVirtualKeyHeight();
                    double scaleRation = (double)9 / 16;
                    int scaleWidth = (int) (realHeight * scaleRation);
                    RelativeLayout.LayoutParams cameraLayoutParams = new RelativeLayout.LayoutParams(scaleWidth, realHeight);
                    cameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    cameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    previewLayout.addView(cameraView, cameraLayoutParams);
                    if (streamer == null) {
                        streamer = new KSYStreamer(getBaseContext());
                        // buildStreamerConfig gets an empty object name, so the config carries an
                        // empty URL.
                        streamer.setConfig(buildStreamerConfig("").build());
                        streamer.setDisplayPreview(cameraView);
                        streamer.enableDebugLog(true);
                        streamer.setBeautyFilter(19);
                        streamer.toggleTorch(false);
                        streamer.onResume();
                        // Committing with requested state 1 moves PublishStateMachine from 0 to 1,
                        // since state 1 is accepted only from state 0.
                        publishState.edit().put("isPublish", false).commitWithState(1);
                        streamer.setBeautyFilter(19);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // streamer is created asynchronously, so it may still be null on the first onResume. For
        // that case, the setup in onCreate calls streamer.onResume itself.
        if (streamer != null) {
            streamer.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (streamer != null) {
            streamer.onPause();
        }
    }

    /**
     * Builds the streamer settings: 15 fps, a video bitrate that starts at 500 and stays between
     * 200 and 800, audio at 48 and 44100 Hz, software encoding, a mirrored front camera, portrait,
     * automatic focus and a key frame every 2 seconds.
     */
    final KSYStreamerConfig.Builder buildStreamerConfig(String objectName) {
        KSYStreamerConfig.Builder builder = new KSYStreamerConfig.Builder();
        builder.setmUrl(objectName);
        builder.setFrameRate(15);
        builder.setMaxAverageVideoBitrate(800);
        builder.setMinAverageVideoBitrate(200);
        builder.setInitAverageVideoBitrate(500);
        builder.setAudioBitrate(48);
        builder.setVideoResolution(0);
        builder.setEncodeMethod(KSYStreamerConfig.ENCODE_METHOD.SOFTWARE);
        String s = md5("YOUR_KSY_SECRET_KEY" + String.valueOf(System.currentTimeMillis() / 1000));
        builder.setSampleAudioRateInHz(44100);
        builder.setEnableStreamStatModule(true);
        builder.setFrontCameraMirror(true);
        builder.setDefaultLandscape(false);
        builder.setManualFocus(false);
        builder.setIFrameIntervalSec(2.0F);
        return builder;
    }

    /**
     * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits.
     */
    private String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Bytes below 0x10 get a leading zero so each byte yields exactly two digits; e.g.
            // 0x0a becomes 0a, not a.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.opencircle_linear://空白处(隐藏输入法)
                hiddenSystemSoftKeyboard();
                break;
            case R.id.opencircle_close://关闭界面
                finish();
                break;
            case R.id.opencircle_camera://拍照封面
                capturePhoto();
                break;
            case R.id.opencircle_meiyan://美颜
                toast("还未添加美颜功能");
                break;
            case R.id.opencircle_play://开播
                publishCircle();
                break;
            case R.id.opencircle_fanzhuan://反转
                toast("还未添加镜头反转功能");
                break;
            default:
                break;
        }
    }

    /**
     * 拍照上传封面
     */
    private void capturePhoto() {
        CapturePhoto.CapturePhotoCallback callback = new CapturePhoto.CapturePhotoCallback() {
            @Override
            public void onPhotoCaptured(String path) {
                photoPath = path;
                // decodeFile returns null if the file cannot be decoded. In that case the old
                // cover stays on screen, but the upload still runs.
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                if (bitmap != null) {
                    coverImage.setImageBitmap(bitmap);
                }
                // The upload call blocks, so it runs on its own thread. publishCircle reads
                // uploadedCover later and will not continue while it is still null.
                Thread mThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String reply = ModifyMyInfo.uploadFile(photoPath);
                        try {
                            JSONObject obj = new JSONObject(reply);
                            uploadedCover = obj.getString("path");
                        } catch (JSONException e) {
                            uploadedCover = null;
                            e.printStackTrace();
                        }
                    }
                };
                mThread.start();
            }
        };
        CapturePhoto.getInstance().startPicking(callback);
    }

    /**
     * 开播
     */
    private void publishCircle() {
        // There are three outcomes. With no photo, openCircle004 is shown. With a photo whose
        // upload has not finished or has failed, openCircle003 is shown. Otherwise both texts are
        // filtered and checked before createCircle runs.
        if(photoPath!=null){
            if(uploadedCover==null){
                toast(R.string.openCircle003);
            }else {
                // The raw, untrimmed text goes through the sensitive word filter before it is
                // validated.
                circleName = nameEdit.getText().toString();
                circleName = SensitiveWordsManager.getInstance().filterText(circleName);
                circleInfo = infoEdit.getText().toString();
                circleInfo = SensitiveWordsManager.getInstance().filterText(circleInfo);
                // The && stops after a failed name check, so at most one error dialog appears per
                // tap.
                if (checkName(circleName) && checkInfo(circleInfo)) {
                    createCircle(uploadedCover);
                }
            }
        }else{
            toast(R.string.openCircle004);
        }
    }

    public void clearEditFocus() {
        nameEdit.clearFocus();
        infoEdit.clearFocus();
    }

    /**
     * Accepts 2 to 12 characters with no leading space; e.g. "ab" passes, while "a" or " abc"
     * fail. A failure shows the myCircle005 dialog and returns false.
     */
    private boolean checkName(String name) {
        int length = name.length();
        boolean pass = false;
        if(name.startsWith(" ") || length < 2 || length > 12){
            AlertDialogFactory.createOkDialog(0,R.string.myCircle005).showDefault();
        }else{
            pass = true;
        }
        return pass;
    }

    /**
     * Applies the same rule to the introduction, with 10 to 36 characters allowed and the
     * myCircle008 dialog on failure.
     */
    private boolean checkInfo(String info){
        int length = info.length();
        boolean pass=false;
        if(info.startsWith(" ") || length<10 || length > 36){
            AlertDialogFactory.createOkDialog(0,R.string.myCircle008).showDefault();
        }else{
            pass = true;
        }
        return pass;
    }

    //焦点监听
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.opencircle_editname://昵称
                // Acts only when the field loses focus. The trimmed, filtered text is stored and
                // checked, so a bad value shows its dialog at once. The result is not kept, and
                // publishCircle checks again.
                if(!v.hasFocus()){//失去焦点
                    circleName = nameEdit.getText().toString().trim();
                    circleName = SensitiveWordsManager.getInstance().filterText(circleName);
                    boolean checkName = checkName(circleName);
                }
                break;
            case R.id.opencircle_editinfo://简介
                if(!v.hasFocus()){
                    circleInfo = infoEdit.getText().toString().trim();
                    circleInfo = SensitiveWordsManager.getInstance().filterText(circleInfo);
                    boolean checkInfo=checkInfo(circleInfo);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Sends the cover path plus the name and introduction that publishCircle stored just before
     * the call. On success, the returned quanId and roomId are saved on the user before the room
     * opens and this screen finishes. A failure leaves the screen as it is.
     */
    private void createCircle(String circleCover) {
        BusinessRequestFactory.openQuan(circleCover, circleName, circleInfo).setCallback(new HttpCallbackEmptyImplements() {
            @Override
            public void onResponse(MSHttpRequest request, Object result) {
                // optLong gives 0 for a key missing from the response.
                JSONObject resp = (JSONObject) result;
                User user = Session.getInstance().getUser();
                user.setQuanId(resp.optLong("quanId"));
                user.setRoomId(resp.optLong("roomId"));
                user.save();
                RoomActivity.open(resp.optLong("quanId"), true);
                finish();
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException error, Object resp) {

            }
        }).execute();
    }

    @Override
    protected void fullScreen() {
        // FLAG_FULLSCREEN hides the status bar while this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Tracks the broadcast lifecycle as states 0 to 4. onValuesChanged picks the next state from
     * the requested state and the isPublish, isConnect, isCreated and publishKey values.
     */
    static class PublishStateMachine extends StateMachine {

        public PublishStateMachine(OnStateChangedListener onStateChangedListener) {
            super(onStateChangedListener);
        }

        @Override
        protected void onValuesChanged(int currentState, JSONObject currentValues, JSONObject oldValues, JSONObject values) {
            boolean isPublish = currentValues.optBoolean("isPublish", false);
            boolean isConnects = currentValues.optBoolean("isConnect", false);
            boolean isCircleCreated = currentValues.optBoolean("isCreated", false);
            // publishKey is stored as a KSYKey object; when it is missing, the default key is
            // used.
            KSYKey key = (KSYKey)currentValues.opt("publishKey");
            if (key == null) {
                key = KSYKey.DEFAULT_KEY;
            }
            Logger.d("Publish-onCommit:isPublish=%b , isConnects=%b ,key=%s ,currentState=%d", isPublish, isConnects, key, getState());
            // States 0, 1 and 4 are requested directly: 0 is always taken, 1 only from state 0,
            // and 4 only from a state other than 0.
            switch (currentState) {
                case 0:
                    setState(currentState);
                    break;
                case 1:
                    if (getState() == 0) {
                        setState(currentState);
                    }
                    break;
                case 4:
                    if (getState() != 0) {
                        setState(currentState);
                    }
                    break;
                default:
                    // Any other requested state is worked out from the flags, and without
                    // isPublish the machine falls back to 0. E.g. in state 2 with isPublish true,
                    // a valid key and isCreated true, the next such commit moves it to 3.
                    if (!isPublish) {
                        setState(0);
                        break;
                    }
                    switch (getState()) {
                        case 1:
                            if (isConnects) {
                                setState(2);
                            }
                            break;
                        case 2:
                            if (key.isValid() && isCircleCreated) {
                                setState(3);
                            }
                            break;
                        case 3:
                            // In state 3 an invalid key drops the machine to 4. A non-empty
                            // publishKey in this change steps through 4 and back to 3.
                            if (!key.isValid()) {
                                setState(4);
                                break;
                            }
                            String key1 = values.optString("publishKey");
                            if (!TextUtils.isEmpty(key1)) {
                                setState(4);
                                setState(3);
                            }
                            break;
                        case 4:
                            // From state 4, a connection takes the machine back to 2, where a
                            // valid key and a created circle lead to 3 again.
                            if (isConnects) {
                                setState(2);
                            }
                            break;
                        default:
                            break;
                    }
            }
        }
    }


}
