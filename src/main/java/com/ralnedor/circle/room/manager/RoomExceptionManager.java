/*
 * Turns server packets that end or break a room session into dialogs: a forced disconnect with
 * reason 11, a login-room response with result code 11, and a matching user notify packet. At most
 * one dialog exists at a time. It is held in the package-visible dialog field, which the listener
 * and task classes clear, and any new request is dropped while that field is set. Error and
 * message dialogs also start a timer whose task dismisses the dialog and finishes the activity.
 * attach creates that timer and registers with EventBus, so it must run before detach.
 */
package com.ralnedor.circle.room.manager;

import android.graphics.Color;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
  
  public RoomExceptionManager(RoomActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public IManager attach(RoomActivity activity, ViewGroup container, int position)
  {
    this.activity = activity;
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
  
  /**
   * A session event whose what is 1 dismisses any open dialog without waiting for a button, and
   * clears the field.
   */
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onSessionEvent(Session.Event event)
  {
    if ((event.what == 1) && (this.dialog != null))
    {
      this.dialog.dismissAllowingStateLoss();
      this.dialog = null;
    }
  }
  
  @Override
  public List<Class<? extends PackageModel>> getPackageClasses(Server server)
  {
    LinkedList classes = new LinkedList();
    classes.add(UserSvrPckForceDisconnect.class);
    classes.add(RlspiSvrPckForceDisconnect.class);
    classes.add(RlsSvrPckUserNotify.class);
    classes.add(UserSvrPckLoginRoomResponse.class);
    return classes;
  }
  
  @Override
  public void onDetached(Server server) {}
  
  @Override
  public boolean onConnected(Server server)
  {
    return false;
  }
  
  @Override
  public boolean onInvalidated(Server server, int status)
  {
    return false;
  }
  
  @Override
  public boolean onClosed(Server server)
  {
    return false;
  }
  
  @Override
  public boolean onDataArrived(Server server, PackageModel pack)
  {
    // Type 104 is handled as a forced disconnect. For type 108, a login-room response, only result
    // code 11 reacts. Type 115 forwards carry an inner package that is routed by server type
    // below. Every path returns false.
    switch (pack.getPackageType())
    {
    default: 
      return false;
    case 104: 
      handleForceDisconnect((UserSvrPckForceDisconnect)pack);
      return false;
    case 108: 
      if (((UserSvrPckLoginRoomResponse)pack).resultCode == 11)
      {
        showErrorDialog(R.string.room_004, R.string.room_022);
        return false;
      }
      return false;
    case 115:
    }
    UserSvrPckForward forward = (UserSvrPckForward)pack;
    if (forward.innerPackage == null) {
      return false;
    }
    // Server type 1201 goes to handleRlspiDisconnect and 1303 to dispatchUserNotify; a null inner
    // package was already rejected above.
    switch (forward.innerPackage.getServerType())
    {
    default: 
      return false;
    case 1201: 
      handleRlspiDisconnect(((UserSvrPckForward)pack).innerPackage);
      return false;
    case 1303:
    }
    dispatchUserNotify(((UserSvrPckForward)pack).innerPackage);
    return false;
  }
  
  private void handleRlspiDisconnect(PackageModel pack)
  {
    switch (pack.getPackageType())
    {
    case 116:
    {
      int reason = ((RlspiSvrPckForceDisconnect)pack).reason;
      break;
    }
    default:
      break;
    }
  }
  
  /**
   * Only reason 11 reacts: the room is left first, then a two-button dialog is shown with the
   * force-disconnect listener.
   */
  public void handleForceDisconnect(UserSvrPckForceDisconnect disconnect)
  {
    switch (disconnect.reason)
    {
    case 11:
      this.activity.leaveRoom();
      showChoiceDialog(R.string.room_025, R.string.room_021, R.string.room_059, R.string.room_028, new RoomExceptionManagerForceDisconnectDialogListener(this));
      break;
    default:
      break;
    }
  }
  
  private void dispatchUserNotify(PackageModel pack)
  {
    switch (pack.getPackageType())
    {
    case 327:
      showNickNotice((RlsSvrPckUserNotify)pack);
      break;
    default:
      break;
    }
  }
  
  /**
   * Acts only on type 1 notices whose roomId equals the current user's uid. An empty nickname
   * falls back to the generic error dialog.
   */
  private void showNickNotice(RlsSvrPckUserNotify userNotify)
  {
    if (userNotify.type != 1) {
      return;
    }
    if (userNotify.roomId != Session.getInstance().getUser().getUid()) {
      return;
    }
    if (TextUtils.isEmpty(userNotify.user.nickname))
    {
      showErrorDialog(R.string.room_004, R.string.room_022);
      return;
    }
    CharSequence nickname = userNotify.user.nickname;
    String message = this.activity.getString(R.string.room_027);
    // indexOf is taken before replace, and the nickname starts where the placeholder started, so
    // the span covers the nickname exactly; only the first occurrence is colored. The template
    // must contain the placeholder for these offsets to be valid. Example: template "Hi #{nick}#!"
    // with nickname Ann gives start 3 and a span from 3 to 6.
    int nickStart = message.indexOf("#{nick}#");
    int nickLength = nickname.length();
    message = message.replace("#{nick}#", nickname);
    SpannableStringBuilder styledMessage = new SpannableStringBuilder(message);
    styledMessage.setSpan(new ForegroundColorSpan(Color.BLUE), nickStart, nickStart + nickLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    showMessageDialog(this.activity.getString(R.string.room_005), styledMessage);
  }
  
  /**
   * Ignored while another dialog is open. Any button finishes the activity, and the auto-close
   * timer also dismisses the dialog and finishes the activity.
   */
  private void showErrorDialog(int titleRes, int messageRes)
  {
    if (this.dialog != null) {
      return;
    }
    this.dialog = AlertDialogFactory.createOkDialog(titleRes, messageRes);
    this.dialog.setOnButtonClickListener(new RoomExceptionManagerErrorDialogListener(this));
    showDialog();
    startAutoClose();
  }
  
  /**
   * Same flow as showErrorDialog but takes CharSequence text, so showNickNotice can pass its
   * styled message.
   */
  private void showMessageDialog(CharSequence title, CharSequence message)
  {
    if (this.dialog != null) {
      return;
    }
    this.dialog = AlertDialogFactory.createOkDialog(title, message);
    this.dialog.setOnButtonClickListener(new RoomExceptionManagerMessageDialogListener(this));
    showDialog();
    startAutoClose();
  }
  
  /**
   * Starts no auto-close timer of its own, so the dialog stays until a button is pressed or a
   * session event dismisses it.
   */
  private void showChoiceDialog(int titleRes, int messageRes, int firstLabelRes, int secondLabelRes, BaseDialog.OnButtonClickListener listener)
  {
    if (this.dialog != null) {
      return;
    }
    this.dialog = new AlertDialog();
    this.dialog.setTitleRes(titleRes).setMessageRes(messageRes).setLabelResIds(Integer.valueOf(firstLabelRes), Integer.valueOf(secondLabelRes));
    this.dialog.setOnButtonClickListener(listener);
    showDialog();
  }
  
  /**
   * Off the main looper, it queues RoomExceptionManagerShowDialogTask, which calls back here so
   * the thread check runs again. On the main looper, it clears the loading state and then shows
   * the dialog.
   */
  final void showDialog()
  {
    if (Looper.getMainLooper() != Looper.myLooper())
    {
      GlobalThreadQueue.getInstance().post(new RoomExceptionManagerShowDialogTask(this));
      return;
    }
    dismissLoading();
    this.dialog.showDefault();
  }
  
  /**
   * Resets the live status manager to state 0 when the activity has one.
   */
  private void dismissLoading()
  {
    if (this.activity.getLiveStatusManager() != null) {
      this.activity.getLiveStatusManager().showState(0);
    }
  }
  
  /**
   * cancelAll first leaves at most one pending auto-close. The task fires after 3.0 in
   * TimeoutHandler's units, under the key autoClose.
   */
  private void startAutoClose()
  {
    this.autoCloseTimer.cancelAll();
    this.autoCloseTimer.postTimeout("autoClose", 3.0F, new RoomExceptionManagerAutoCloseTask(this));
  }
}
