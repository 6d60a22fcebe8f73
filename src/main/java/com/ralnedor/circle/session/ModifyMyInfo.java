/*
 * Edits the Session user's avatar, sex, nickname and intro by sending each change to the server. A
 * change is written into the Session user and persisted with Session.save() only when the request
 * succeeds. Each editor first filters or collects input and skips the request when nothing changed
 * or the input fails validation. It then calls BusinessRequestFactory.modifyUserInfo with a field
 * key and refreshes the given view, resetting the view from the stored user value on failure.
 * Callers learn the outcome through Callback.onComplete, which each request's onCancel handler
 * fires with whether onResponse had run. The avatar path adds a photo picker and a raw HTTP upload
 * on a background queue before its update request.
 */
package com.ralnedor.circle.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.http.BusinessRequestException;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.util.CapturePhoto;
import com.ralnedor.circle.util.DataValidation;
import com.ralnedor.circle.util.SensitiveWordsManager;
import com.ralnedor.circle.widget.ActionSheet;
import com.ralnedor.circle.widget.AlertDialogFactory;
import com.ralnedor.circle.widget.BaseDialog;
import com.ralnedor.circle.widget.ProgressDialog;
import com.ralnedor.circle.widget.Toast;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.MSHttpException;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.thread.GlobalThreadQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ModifyMyInfo
{
    /**
     * Receives whether the edit was accepted and stored. updateNick and updateIntro report true
     * without a request when the text is unchanged. It is not called when validation fails or when
     * updateSex sees an unchanged value.
     */
    public interface Callback
    {
        void onComplete(boolean success);
    }

    /**
     * Starts the photo picker. Once a path arrives, it previews the picture at once, then uploads
     * the file on the background queue, reads "path" from the JSON reply and passes it to
     * updateAvatar. An unparsable reply, including the empty string uploadFile returns on failure,
     * posts onComplete(false) through GlobalThreadQueue.post.
     */
    public static void changeAvatar(final ImageView view, final Callback callback)
    {
        CapturePhoto.getInstance().startPicking(new CapturePhoto.CapturePhotoCallback()
        {
            @Override
            public void onPhotoCaptured(final String path)
            {
                FileInputStream fis = null;
                try
                {
                    fis = new FileInputStream(path);
                }
                catch(FileNotFoundException e)
                {
                    e.printStackTrace();
                }

                // Decodes the picked file for an immediate preview, so the new picture shows while
                // the upload and update requests run.
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                view.setImageBitmap(bitmap);// 更新用户新头像


                // uploadFile does blocking network I/O, so it runs through
                // GlobalThreadQueue.execute rather than on the calling thread.
                GlobalThreadQueue.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String result = uploadFile(path);
                            JSONObject jsonObject = new JSONObject(result);
                            // optString yields an empty string when the reply has no "path" key,
                            // and that empty value is what updateAvatar then sends.
                            String avatar = jsonObject.optString("path");
                            // The local path travels along so the success handler can display the
                            // picked file instead of fetching the uploaded copy.
                            updateAvatar(path, view, avatar, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null) {
                                GlobalThreadQueue.getInstance().post(() -> callback.onComplete(false));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the uploaded path under the "avatar" key. On success it stores a fixed image-host
     * prefix plus that path on the Session user, shows the local file and saves the session. On
     * failure it redraws the previously stored avatar.
     */
    static void updateAvatar(final String localPath, final ImageView view, final String avatar, final Callback callback)
    {

        BusinessRequestFactory.modifyUserInfo("avatar", avatar, new HttpCallbackEmptyImplements()
        {
            // Set only in onResponse, so onCancel reports success only when the server accepted
            // the change.
            private boolean done;

            @Override
            public void onCancel(MSHttpRequest request)
            {
                if (callback != null)
                {
                    callback.onComplete(done);
                }
            }

            @Override
            public void onFailure(MSHttpRequest request, MSHttpException exception, Object userData)
            {
                // Undoes the preview from changeAvatar by decoding the Session user's stored
                // avatar value as a file path.
                String path = Session.getInstance().getUser().getAvatar();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onResponse(MSHttpRequest request, Object userData)
            {
                // The stored value is the host prefix followed by the returned path; for example,
                // a returned "/a/b.jpg" is appended directly after the prefix.
                Session.getInstance().getUser().setAvatar("http://img1.photohost.example" + avatar);
                // Must follow setAvatar, because loadAvatar uses the current avatar value as the
                // image cache key while loading the local file.
                Session.getInstance().getUser().loadAvatar(localPath, view);
                // save() serializes the user's current fields, so it has to run after the user
                // object is updated.
                Session.getInstance().save();
                done = true;
            }

        }).execute();
    }

    /**
     * Blocking POST of the raw file bytes to a fixed upload endpoint, with the file name in a
     * "FileName" header. A ProgressDialog is posted before the upload and dismissed after it, so
     * this method must be called off the UI thread. It returns the response body on HTTP 200 and
     * an empty string on any other code or any exception.
     */
    public static String uploadFile(String path) {
        ProgressDialog progressDialog = new ProgressDialog();
        GlobalThreadQueue.getInstance().post(progressDialog::showDialog);
        String result = "";
        try {
            File file = new File(path);
            String fileName = file.getName();
            URL url = new URL("http://upload1.photohost.example/upload/stream.action");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.addRequestProperty("FileName", fileName);
            conn.setRequestProperty("content-type", "text/html");
            BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
            FileInputStream in = new FileInputStream(file);
            int bytes = 0;
            // Copies the file in 1024-byte chunks; a 2,500-byte file goes out as writes of 1024,
            // 1024 and 452 bytes, and read returning -1 ends the loop.
            byte[] bufferOut = new byte[1024];//创建存储空间
            while ((bytes = in.read(bufferOut, 0, bufferOut.length)) > 0) {//每次读取数据1024个字节
                out.write(bufferOut, 0, bytes);
            }
            out.flush();
            in.close();
            // Only a 200 reply has its body read; any other code leaves result empty.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                int ch;
                StringBuilder sb = new StringBuilder();
                // Each byte becomes one char with no charset decoding, so the reply is read as
                // single-byte text.
                while ((ch = is.read()) != -1) {
                    sb.append((char) ch);
                }
                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The catch above swallows every exception, so the dialog is dismissed on every path.
        GlobalThreadQueue.getInstance().post(progressDialog::dismissSafely);
        return result;
    }

    /**
     * Shows a two-item sheet and uses the chosen index directly as the sex value: woman is 0 and
     * man is 1, which matches showSexIcon treating 1 as man. The order of the addItem calls
     * therefore matters. A negative index is ignored.
     */
    public static void changeSex(final View view, final ModifyMyInfo.Callback callback)
    {
        new ActionSheet()
                .addItem(R.string.woman)
                .addItem(R.string.man)
                .setOnActionSelectedListener(new ActionSheet.OnActionSelectedListener()
                {
                    @Override
                    public void onItemSelected(ActionSheet actionSheet, int index, Object userData)
                    {
                        if (index >= 0)
                        {
                            updateSex(index, view, callback);
                        }
                    }
                })
                .showOnCurrentActivity();
    }

    /**
     * Does nothing when the choice equals the stored sex. Otherwise it sends the value as a
     * decimal string under "sex"; success stores and saves it before redrawing, and failure
     * redraws from the unchanged stored value.
     */
    private static void updateSex(final int sex, final View view, final Callback callback)
    {
        if (sex != Session.getInstance().getUser().getSex())
        {
            BusinessRequestFactory.modifyUserInfo("sex", String.valueOf(sex), new HttpCallbackEmptyImplements()
            {
                private boolean done;

                @Override
                public void onCancel(MSHttpRequest request)
                {
                    if (callback != null)
                    {
                        callback.onComplete(done);
                    }
                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException exception, Object userData)
                {
                    showSexIcon(view);
                }

                @Override
                public void onResponse(MSHttpRequest request, Object userData)
                {
                    Session.getInstance().getUser().setSex(sex);
                    Session.getInstance().save();

                    showSexIcon(view);
                    done = true;
                }

            }).execute();
        }
    }

    /**
     * Reads sex from the Session user rather than from a parameter, so the user must be updated
     * before this is called. A value of 1 gives the boy icon or the man text; any other value
     * gives the girl icon or the woman text. A null view, or one that is neither an ImageView nor
     * a TextView, is left alone.
     */
    static void showSexIcon(View view)
    {
        if(view != null)
        {
            if (Session.getInstance().getUser().getSex() == 1)
            {
                if (view instanceof ImageView)
                {
                    ((ImageView)view).setImageResource(R.drawable.ic_boy_white);
                }
                else if (view instanceof TextView)
                {
                    ((TextView)view).setText(R.string.man);
                }
            }
            else
            {
                if (view instanceof ImageView)
                {
                    ((ImageView)view).setImageResource(R.drawable.ic_girl_white);
                }
                else if (view instanceof TextView)
                {
                    ((TextView)view).setText(R.string.woman);
                }
            }
        }
    }

    /**
     * Filters sensitive words first, so every later check and the request see the filtered text. A
     * case-insensitive match with the stored nickname counts as unchanged: "Bob" to "bob" reports
     * true and sends nothing. Empty or invalid input shows an alert whose button restores the
     * stored nickname in the view, and the callback is not called.
     */
    public static void updateNick(String nickName,final TextView view, final Callback callback)
    {
        nickName = SensitiveWordsManager.getInstance().filterText(nickName);
        if (nickName.equalsIgnoreCase(Session.getInstance().getUser().getNickName()))
        {
            if (callback != null)
            {
                callback.onComplete(true);
            }
        }
        else if (TextUtils.isEmpty(nickName))
        {
            AlertDialogFactory.createOkDialog(0, R.string.room_right_menu_027)
                    .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int buttonIndex) {
                            if (view != null) {
                                view.setText(Session.getInstance().getUser().getNickName());
                            }
                        }
                    }).showDefault();
        }
        else if (!DataValidation.isValidNickname(nickName))
        {
            // Invalid input gets the same message string as empty input, whereas updateIntro uses
            // separate messages for the two cases.
            AlertDialogFactory.createOkDialog(0, R.string.room_right_menu_027)
                    .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int buttonIndex) {
                            if (view != null) {
                                view.setText(Session.getInstance().getUser().getNickName());
                            }
                        }
                    }).showDefault();
        }
        else
        {
            // nickName is reassigned above, so the anonymous callback needs this final copy.
            final String finalNickName = nickName;
            BusinessRequestFactory.modifyUserInfo("nick", nickName, new HttpCallbackEmptyImplements()
            {
                private boolean done;

                @Override
                public void onCancel(MSHttpRequest request)
                {
                    if (callback != null)
                    {
                        callback.onComplete(done);
                    }
                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException exception, Object userData)
                {
                    if (view != null)
                    {
                        view.setText(Session.getInstance().getUser().getNickName());
                    }

                    // Only BusinessRequestException failures add a toast; other failures just
                    // restore the text.
                    if(exception instanceof BusinessRequestException)
                    {
                        Toast.showToast(R.string.myCircle036);
                    }

                }

                @Override
                public void onResponse(MSHttpRequest request, Object userData)
                {
                    Session.getInstance().getUser().setNickName(finalNickName);
                    Session.getInstance().save();

                    if(view != null)
                    {
                        view.setText(finalNickName);
                    }

                    done = true;
                }

            }).execute();
        }
    }

    /**
     * Same flow as updateNick, using the "intro" key and distinct messages for empty and invalid
     * input.
     */
    public static void updateIntro(String intro, final TextView view, final Callback callback)
    {
        final String finalIntro = SensitiveWordsManager.getInstance().filterText(intro);
        // equalsIgnoreCase returns false against a null stored intro, so a user with no intro yet
        // always goes on to the checks below.
        if (finalIntro.equalsIgnoreCase(Session.getInstance().getUser().getIntro()))
        {
            if (callback != null)
            {
                callback.onComplete(true);
            }
        }
        else if (TextUtils.isEmpty(finalIntro))
        {
            AlertDialogFactory.createOkDialog(0, R.string.room_right_menu_031)
                    .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int buttonIndex) {
                            if (view != null) {
                                view.setText(Session.getInstance().getUser().getIntro());
                            }
                        }
                    }).showDefault();
        }
        else if (!DataValidation.isValidIntro(finalIntro))
        {
            AlertDialogFactory.createOkDialog(0, R.string.room_right_menu_030)
                    .setOnButtonClickListener(new BaseDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(BaseDialog dialog, int buttonIndex) {
                            if (view != null) {
                                view.setText(Session.getInstance().getUser().getIntro());
                            }
                        }
                    }).showDefault();
        }
        else
        {
            BusinessRequestFactory.modifyUserInfo("intro", finalIntro, new HttpCallbackEmptyImplements()
            {
                private boolean done;

                @Override
                public void onCancel(MSHttpRequest request)
                {
                    if (callback != null)
                    {
                        callback.onComplete(done);
                    }
                }

                @Override
                public void onFailure(MSHttpRequest request, MSHttpException exception, Object userData)
                {
                    if (view != null)
                    {
                        view.setText(Session.getInstance().getUser().getIntro());
                    }
                }

                @Override
                public void onResponse(MSHttpRequest request, Object userData)
                {
                    Session.getInstance().getUser().setIntro(finalIntro);
                    Session.getInstance().save();

                    if(view != null)
                    {
                        view.setText(finalIntro);
                    }

                    done = true;
                }

            }).execute();
        }
    }

}
