/*
 * Shows a dialog for a user's mic request in a room: it names the user with the nickname
 * highlighted, loads the user's avatar, and offers three actions plus close. setRequest must be
 * called before the view is created, because onViewCreated reads userInfo. Each action sends a
 * request through the room's MicManager. On success it shows a fixed toast, on error it shows the
 * error message, and in both cases it dismisses the dialog. ButterKnife binds the views in
 * onViewCreated and unbinds them in onDestroyView.
 */
package com.ralnedor.circle.widget;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnedor.circle.R;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.manager.MicManager;
import com.ralnedor.circle.util.AvatarManager;

public class MicRequestDialog extends BaseDialog {

    private UserInfo userInfo;
    private int micIndex;
    private RoomActivity roomActivity;

    @Bind(R.id.tv_description)
    TextView tvDescription;
    @Bind(R.id.ivAudienceAvatar)
    CircleImageView ivAudienceAvatar;

    public MicRequestDialog() {
        init(R.layout.dialog_mic_request, 0);
    }

    /** The room and the user who asks for its mic, and the mic asked for. */
    public MicRequestDialog setRequest(RoomActivity roomActivity, UserInfo userInfo, int micIndex) {
        this.roomActivity = roomActivity;
        this.userInfo = userInfo;
        this.micIndex = micIndex;
        return this;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        View root = view.findViewById(R.id.base_dialog_root);
        root.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

        tvDescription.setText(buildDescription());
        AvatarManager.getInstance().loadAvatar(userInfo.userId, ivAudienceAvatar);

    }

    /**
     * Builds the text as a fixed Chinese prefix, then the nickname coloured with colorB, then a
     * fixed suffix. SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at
     * the span's edges, so the suffix appended after it stays uncoloured.
     */
    private CharSequence buildDescription() {

        SpannableStringBuilder result = new SpannableStringBuilder("用户");
        SpannableString nick = new SpannableString(userInfo.nick.nickname);
        nick.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorB)), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.append(nick);
        result.append("发出直播申请");

        return result;
    }

    @OnClick(R.id.btnPass)
    public void onPassButtonClick() {
        // The pass button sends a mic-down request with mic index 0, not micIndex.
        // dismissAllowingStateLoss is used because the callback can arrive after the host has
        // saved its state, where a plain dismiss would throw.
        roomActivity.getMicManager().sendMicDown(userInfo.userId, String.valueOf(userInfo.nick.nickname), 0, new MicManager.MicOperationCallback() {
            @Override
            public void onSuccess() {
                Toast.showToast("操作成功");
                dismissAllowingStateLoss();
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.showToast(errorMessage);
                dismissAllowingStateLoss();
            }
        });
    }

    @OnClick(R.id.btnIgnored)
    public void onIgnoredButtonClick() {
        // The ignore button sends a mic-up request for micIndex, with the same toast-and-dismiss
        // handling in both callbacks.
        roomActivity.getMicManager().sendMicUp(userInfo.userId, String.valueOf(userInfo.nick.nickname), micIndex, new MicManager.MicOperationCallback() {
            @Override
            public void onSuccess() {
                Toast.showToast("操作成功");
                dismissAllowingStateLoss();
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.showToast(errorMessage);
                dismissAllowingStateLoss();
            }
        });
    }

    @OnClick(R.id.btnJoin)
    public void onJoinButtonClick() {
        // The join button sends a mic-cancel request for micIndex, again dismissing the dialog on
        // success or error.
        roomActivity.getMicManager().sendMicCancel(userInfo.userId, String.valueOf(userInfo.nick.nickname), micIndex, new MicManager.MicOperationCallback() {
            @Override
            public void onSuccess() {
                Toast.showToast("操作成功");
                dismissAllowingStateLoss();
            }
            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.showToast(errorMessage);
                dismissAllowingStateLoss();
            }
        });
    }

    @OnClick(R.id.btnClose)
    public void onClosedButtonClick() {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here runs the generated binder's unbind, which nulls the bound view fields
        // once the view is gone.
        ButterKnife.unbind(this);
    }
}
