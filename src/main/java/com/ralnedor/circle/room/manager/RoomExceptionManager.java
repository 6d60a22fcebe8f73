package com.ralnedor.circle.room.manager;

import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import com.ralnedor.circle.R;
import com.ralnedor.circle.packages.rls.RlsSvrPckUserNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckForceDisconnect;
import com.ralnedor.circle.packages.user.UserSvrPckForceDisconnect;
import com.ralnedor.circle.packages.user.UserSvrPckForward;
import com.ralnedor.circle.packages.user.UserSvrPckLoginRoomResponse;
import com.ralnedor.circle.room.RoomActivity;
import com.ralnedor.circle.server.Server;
import com.ralnedor.circle.server.dispatch.IReceiver;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.widget.AlertDialog;
import com.ralnedor.circle.widget.AlertDialogFactory;
import com.ralnedor.circle.widget.BaseDialog;
import com.ralnedor.foundation.thread.GlobalThreadQueue;
import com.ralnedor.foundation.utils.TimeoutHandler;
import com.ralnedor.tcp.PackageModel;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomExceptionManager
  implements IManager, IReceiver
{
  AlertDialog dialog;
  RoomActivity activity;
  private TimeoutHandler autoCloseTimer;
  
  public RoomExceptionManager(RoomActivity paramRoomActivity)
  {
    this.activity = paramRoomActivity;
  }
  
  @Override
  public IManager attach(RoomActivity paramRoomActivity, ViewGroup paramViewGroup, int paramInt)
  {
    this.activity = paramRoomActivity;
    this.autoCloseTimer = new TimeoutHandler();
    EventBus.getDefault().register(this);
    return this;
  }
  
  @Override
  public void detach()
  {
    this.autoCloseTimer.cancelAll();
    EventBus.getDefault().unregister(this);
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onSessionEvent(Session.Event paramEvent)
  {
    if ((paramEvent.what == 1) && (this.dialog != null))
    {
      this.dialog.dismissAllowingStateLoss();
      this.dialog = null;
    }
  }
  
  @Override
  public List<Class<? extends PackageModel>> getPackageClasses(Server paramServer)
  {
    LinkedList localLinkedList = new LinkedList();
    localLinkedList.add(UserSvrPckForceDisconnect.class);
    localLinkedList.add(RlspiSvrPckForceDisconnect.class);
    localLinkedList.add(RlsSvrPckUserNotify.class);
    localLinkedList.add(UserSvrPckLoginRoomResponse.class);
    return localLinkedList;
  }
  
  @Override
  public void onDetached(Server paramServer) {}
  
  @Override
  public boolean onConnected(Server paramServer)
  {
    return false;
  }
  
  @Override
  public boolean onInvalidated(Server paramServer, int paramInt)
  {
    return false;
  }
  
  @Override
  public boolean onClosed(Server paramServer)
  {
    return false;
  }
  
  @Override
  public boolean onDataArrived(Server paramServer, PackageModel paramPackageModel)
  {
    switch (paramPackageModel.getPackageType())
    {
    default: 
      return false;
    case 104: 
      handleForceDisconnect((UserSvrPckForceDisconnect)paramPackageModel);
      return false;
    case 108: 
      if (((UserSvrPckLoginRoomResponse)paramPackageModel).resultCode == 11)
      {
        showErrorDialog(R.string.room_004, R.string.room_022);
        return false;
      }
      return false;
    case 115:
    }
    UserSvrPckForward localUserSvrPckForward = (UserSvrPckForward)paramPackageModel;
    if (localUserSvrPckForward.innerPackage == null) {
      return false;
    }
    switch (localUserSvrPckForward.innerPackage.getServerType())
    {
    default: 
      return false;
    case 1201: 
      handleRlspiDisconnect(((UserSvrPckForward)paramPackageModel).innerPackage);
      return false;
    case 1303:
    }
    dispatchUserNotify(((UserSvrPckForward)paramPackageModel).innerPackage);
    return false;
  }
  
  private void handleRlspiDisconnect(PackageModel paramPackageModel)
  {
    switch (paramPackageModel.getPackageType())
    {
    case 116:
    {
      int reason = ((RlspiSvrPckForceDisconnect)paramPackageModel).reason;
      break;
    }
    default:
      break;
    }
  }
  
  public void handleForceDisconnect(UserSvrPckForceDisconnect paramUserSvrPckForceDisconnect)
  {
    switch (paramUserSvrPckForceDisconnect.reason)
    {
    case 11:
      this.activity.leaveRoom();
      showChoiceDialog(R.string.room_025, R.string.room_021, R.string.room_059, R.string.room_028, new RoomExceptionManager$1(this));
      break;
    default:
      break;
    }
  }
  
  private void dispatchUserNotify(PackageModel paramPackageModel)
  {
    switch (paramPackageModel.getPackageType())
    {
    case 327:
      showNickNotice((RlsSvrPckUserNotify)paramPackageModel);
      break;
    default:
      break;
    }
  }
  
  private void showNickNotice(RlsSvrPckUserNotify paramRlsSvrPckUserNotify)
  {
    if (paramRlsSvrPckUserNotify.type != 1) {
      return;
    }
    if (paramRlsSvrPckUserNotify.roomId != Session.getInstance().getUser().getUid()) {
      return;
    }
    if (TextUtils.isEmpty(paramRlsSvrPckUserNotify.user.nickname))
    {
      showErrorDialog(R.string.room_004, R.string.room_022);
      return;
    }
    CharSequence str1 = paramRlsSvrPckUserNotify.user.nickname;
    String str2 = this.activity.getString(R.string.room_027);
    int i = str2.indexOf("#{nick}#");
    int j = str1.length();
    str2 = str2.replace("#{nick}#", str1);
    SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(str2);
    localSpannableStringBuilder.setSpan(new ForegroundColorSpan(-16776961), i, i + j, 33);
    showMessageDialog(this.activity.getString(R.string.room_005), localSpannableStringBuilder);
  }
  
  private void showErrorDialog(int paramInt1, int paramInt2)
  {
    if (this.dialog != null) {
      return;
    }
    this.dialog = AlertDialogFactory.createOkDialog(paramInt1, paramInt2);
    this.dialog.setOnButtonClickListener(new RoomExceptionManager$2(this));
    showDialog();
    startAutoClose();
  }
  
  private void showMessageDialog(CharSequence paramCharSequence1, CharSequence paramCharSequence2)
  {
    if (this.dialog != null) {
      return;
    }
    this.dialog = AlertDialogFactory.createOkDialog(paramCharSequence1, paramCharSequence2);
    this.dialog.setOnButtonClickListener(new RoomExceptionManager$3(this));
    showDialog();
    startAutoClose();
  }
  
  private void showChoiceDialog(int paramInt1, int paramInt2, int paramInt3, int paramInt4, BaseDialog.OnButtonClickListener paramOnButtonClickListener)
  {
    if (this.dialog != null) {
      return;
    }
    this.dialog = new AlertDialog();
    this.dialog.setTitleRes(paramInt1).setMessageRes(paramInt2).setLabelResIds(Integer.valueOf(paramInt3), Integer.valueOf(paramInt4));
    this.dialog.setOnButtonClickListener(paramOnButtonClickListener);
    showDialog();
  }
  
  final void showDialog()
  {
    if (Looper.getMainLooper() != Looper.myLooper())
    {
      GlobalThreadQueue.getInstance().post(new RoomExceptionManager$4(this));
      return;
    }
    dismissLoading();
    this.dialog.showDefault();
  }
  
  private void dismissLoading()
  {
    if (this.activity.getLiveStatusManager() != null) {
      this.activity.getLiveStatusManager().showState(0);
    }
  }
  
  private void startAutoClose()
  {
    this.autoCloseTimer.cancelAll();
    this.autoCloseTimer.postTimeout("autoClose", 3.0F, new RoomExceptionManager$5(this));
  }
}
