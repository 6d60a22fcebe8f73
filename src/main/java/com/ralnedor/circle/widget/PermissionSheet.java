/*
 * Shows a bottom sheet of moderation actions for one user: report, mute or unmute, remove from
 * room, remove from circle, change manager role and take off the mic. Callers configure it with
 * chained setters before showing it. onViewCreated then picks the visible buttons from the show
 * flags and, when hosted in RoomActivity, from the audience and mic managers. Report, manager,
 * circle and mic actions open a dialog whose listener class sends the request and dismisses the
 * sheet. Mute and room removal dismiss at once and hand off to the audience manager.
 */
package com.ralnedor.circle.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnedor.circle.R;
import com.ralnedor.circle.bean.UserBean;
import com.ralnedor.circle.http.BusinessRequestFactory;
import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.room.manager.MicManager;

/**
 * 用户权限管理
 */
public class PermissionSheet extends DialogFragment {
    @Bind(R.id.btnPermissionReport)
    TextView btnPermissionReport;
    @Bind(R.id.btnPermissionForbidden)
    TextView btnPermissionForbidden;
    @Bind(R.id.btnPermissionKickRoom)
    TextView btnPermissionKickRoom;
    @Bind(R.id.btnPermissionKickCircle)
    TextView btnPermissionKickCircle;
    @Bind(R.id.btnPermissionManager)
    TextView btnPermissionManager;
    @Bind(R.id.btnPermissionStop)
    TextView btnPermissionStop;

    @BindDrawable(R.drawable.selector_permission_forbidden)
    Drawable drawForbidden;
    @BindDrawable(R.drawable.selector_permission_unforbidden)
    Drawable drawUnforbidden;

    @BindString(R.string.permission_report)
    String strReport;
    @BindString(R.string.permission_forbidden)
    String strForbidden;
    @BindString(R.string.permission_unforbidden)
    String strUnforbidden;
    @BindString(R.string.permission_kick_room)
    String strKickRoom;
    @BindString(R.string.permission_kick_circle)
    String strKickCirle;
    @BindString(R.string.permission_set_manager)
    String strSetManager;
    @BindString(R.string.permission_cancel_manager)
    String strCancelManager;
    @BindString(R.string.permission_stop_live)
    String strStopLive;

    /**
     * onViewCreated and several handlers read this without a null check, so set it before showing
     * the sheet. It is shared by reference with copies and listeners, and
     * PermissionSheetUserRoleCallback writes its role.
     */
    UserBean user;
    /**
     * Only the role lookup sends this; the report request takes its room id from RoomActivity
     * instead.
     */
    private long roomId;
    /**
     * A false flag hides its button in onViewCreated. onKickRoomClick also checks showKickRoom
     * again.
     */
    private boolean showForbidden, showKickRoom, showKickCircle, showManager;
    /**
     * It is installed on the dialog in onStart only when non-null.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @OnClick(R.id.btnPermissionReport)
    public void onReportClick() {
        // The listener maps the selected index back into this same array, so the sheet's items and
        // the listener's options must stay in the same order.
        final String[] items = {"直播内容违规", "个人信息违规", "广告欺诈", "骚扰谩骂", "反动政治"};
        ActionSheet actionSheet = new ActionSheet();
        actionSheet.setTitle("请选择举报原因");
        actionSheet.setItems(items);
        actionSheet.setOnActionSelectedListener(new PermissionSheetReportReasonListener(this, items));
        actionSheet.showOnCurrentActivity();
    }

    @OnClick(R.id.btnPermissionForbidden)
    public void onForbiddenClick() {
        // The sheet is dismissed first, so the audience manager's mute dialog replaces it. Outside
        // RoomActivity the click only closes the sheet.
        dismissAllowingStateLoss();
        FragmentActivity activity = getActivity();
        if (activity instanceof RoomActivity) {
            ((RoomActivity) activity).getAudienceManager().showForbiddenDialogById(user.userId);
        }
    }

    @OnClick(R.id.btnPermissionKickRoom)
    public void onKickRoomClick() {
        dismissAllowingStateLoss();
        FragmentActivity activity = getActivity();
        // Even with a RoomActivity host, nothing happens unless showKickRoom was set, although the
        // sheet is already dismissed.
        if (activity instanceof RoomActivity && showKickRoom) {
            // 踢房间
            ((RoomActivity) activity).getAudienceManager().showUserDialogById(user.userId);
        }
    }

    @OnClick(R.id.btnPermissionKickCircle)
    public void onKickCircleClick() {
        // The sheet stays open while the confirmation shows.
        // PermissionSheetKickCircleDialogListener dismisses it only when the removal request is
        // sent.
        FragmentActivity activity = getActivity();
        AlertDialog alertDialog = AlertDialogFactory.createOkCancelDialog(null, getContext().getString(R.string.circleMemberManage007));
        alertDialog.setOnButtonClickListener(new PermissionSheetKickCircleDialogListener(this, activity));
        alertDialog.showDefault();
    }

    @OnClick(R.id.btnPermissionManager)
    public void onManagerClick() {
        // A role of 1 picks circleMemberManage005, and any other value picks
        // circleMemberManage006. PermissionSheetManagerDialogListener uses the same test to choose
        // the role it sends.
        AlertDialog alertDialog = AlertDialogFactory.createOkCancelDialog(null, user.role == 1?getActivity().getString(R.string.circleMemberManage005):getActivity().getString(R.string.circleMemberManage006));
        alertDialog.setOnButtonClickListener(new PermissionSheetManagerDialogListener(this));
        alertDialog.showDefault();
    }

    @OnClick(R.id.btnPermissionStop)
    public void onStopClick() {
        // Only a RoomActivity host supplies a MicManager, so elsewhere the click does nothing and
        // the sheet stays open.
        if (getActivity() instanceof RoomActivity) {
            MicManager manager = ((RoomActivity) getActivity()).getMicManager();
            AlertDialog ad = AlertDialogFactory.createOkCancelDialog(0, R.string.user_dialog_014);
            ad.setOnButtonClickListener(new PermissionSheetStopLiveDialogListener(this, manager));
            ad.showDefault();
        }
    }

    /**
     * Builds a new sheet with the same configuration. The UserBean is shared rather than
     * duplicated, so a role written by either sheet's lookup is seen by both.
     */
    public PermissionSheet copy() {
        PermissionSheet copy = new PermissionSheet();
        copy.user = user;
        copy.roomId = roomId;
        copy.dismissListener = dismissListener;
        copy.showForbidden = showForbidden;
        copy.showKickRoom = showKickRoom;
        copy.showKickCircle = showKickCircle;
        copy.showManager = showManager;

        return copy;
    }

    /**
     * The setters return this so they can be chained while building the sheet.
     */
    public PermissionSheet setUser(UserBean user) {
        this.user = user;
        return this;
    }

    public PermissionSheet setRoomId(long roomId) {
        this.roomId = roomId;
        return this;
    }

    public PermissionSheet setShowForbidden(boolean showForbidden) {
        this.showForbidden = showForbidden;
        return this;
    }

    public PermissionSheet setShowKickRoom(boolean showKickRoom) {
        this.showKickRoom = showKickRoom;
        return this;
    }

    public PermissionSheet setShowKickCircle(boolean showKickCircle) {
        this.showKickCircle = showKickCircle;
        return this;
    }

    public PermissionSheet setShowManager(boolean showManager) {
        this.showManager = showManager;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set here, before DialogFragment creates the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.themeDefaultActionSheet);
    }

    @Override
    public void onStart() {
        // getDialog is null when the fragment is not shown as a dialog, and the window setup is
        // skipped in that case.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
            window.setWindowAnimations(R.style.defaultActionSheetAnimation);

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
        }
        // super.onStart shows the dialog, so the bottom-edge layout, animation and dismiss
        // listener are applied before it appears.
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.layout_permission_manage, container, false);
        // Binding here fills the views, drawables and strings before onViewCreated reads them.
        ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnPermissionReport.setText(strReport);

        // Both stay null unless the host is a RoomActivity, and that hides the forbidden and stop
        // buttons whatever the flags say.
        UserInfo info = null;
        MicManager manager = null;
        if (getActivity() instanceof RoomActivity) {
            RoomActivity activity = (RoomActivity) getActivity();
            info = activity.getAudienceManager().getAudienceInfo(user.userId);
            manager = activity.getMicManager();
        }

        // For example, showForbidden true with info.isMuted() true gives the unforbidden label and
        // icon. A null result from getAudienceInfo hides the button even when the flag is set.
        if (showForbidden && info != null) {
            if (info.isMuted()) {
                btnPermissionForbidden.setText(strUnforbidden);
                btnPermissionForbidden.setCompoundDrawablesWithIntrinsicBounds(null, drawUnforbidden, null, null);
            } else {
                btnPermissionForbidden.setText(strForbidden);
                btnPermissionForbidden.setCompoundDrawablesWithIntrinsicBounds(null, drawForbidden, null, null);
            }

            btnPermissionForbidden.setText(info.isMuted() ? strUnforbidden : strForbidden);
            btnPermissionForbidden.setVisibility(View.VISIBLE);
        }
        else {
            btnPermissionForbidden.setVisibility(View.GONE);
        }

        if (showKickRoom) {
            btnPermissionKickRoom.setText(strKickRoom);
            btnPermissionKickRoom.setVisibility(View.VISIBLE);
        }
        else {
            btnPermissionKickRoom.setVisibility(View.GONE);
        }

        if (showKickCircle) {
            btnPermissionKickCircle.setVisibility(View.VISIBLE);
            btnPermissionKickCircle.setText(strKickCirle);
        }
        else {
            btnPermissionKickCircle.setVisibility(View.GONE);
        }

        if (showManager) {
            // The button stays disabled until PermissionSheetUserRoleCallback sets its label. If
            // the response is not a JSONObject, or the role is 0, it stays disabled.
            btnPermissionManager.setEnabled(false);
            btnPermissionManager.setVisibility(View.VISIBLE);
            loadManagerRole();
        }
        else {
            btnPermissionManager.setVisibility(View.GONE);
        }

        if (manager != null) { // 用户在麦上且有麦位管理权限时，显示下麦按钮
            // The button appears only when this user holds the mic and canAdminMicUser allows
            // managing it.
            if (user.userId == manager.getMicState().micUserId && manager.canAdminMicUser()) {
                btnPermissionStop.setVisibility(View.VISIBLE);
            }
            else {
                btnPermissionStop.setVisibility(View.GONE);
            }
        }
        else {
            btnPermissionStop.setVisibility(View.GONE);
        }
    }

    private void loadManagerRole() {
        // The lookup is asynchronous, so its callback may arrive after the view is unbound and
        // checks the button for null.
        BusinessRequestFactory.getUserRole(roomId, user.userId, new PermissionSheetUserRoleCallback(this)).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
