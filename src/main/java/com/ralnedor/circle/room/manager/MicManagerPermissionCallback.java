/*
 * Acts on the result of a two-permission runtime request in the mic flow. If both permissions are
 * granted, it hides both keyboards and moves the state machine to state 11. Otherwise it cancels
 * the mic with a null callback and shows an OK dialog, chosen by which permission was refused.
 */
package com.ralnedor.circle.room.manager;

import android.content.pm.PackageManager;

import com.ralnedor.circle.R;
import com.ralnedor.circle.widget.AlertDialogFactory;
import com.ralnedor.foundation.utils.RuntimePermissionRequest;

class MicManagerPermissionCallback implements RuntimePermissionRequest.OnRequestPermissionsResultCallback {
  final MicManager micManager;

  MicManagerPermissionCallback(MicManager micManager) {
    this.micManager = micManager;
  }

  @Override
  public void onPermissionsResult(String[] permissions, int[] grantResults) {
    boolean audioPermission = false;
    boolean cameraPermission = false;
    // Results are read by position: index 0 is taken as camera and index 1 as audio, so the
    // request must list its permissions in that order. A null array or one with fewer than two
    // entries leaves both flags false, which leads to the audio branch.
    if (grantResults != null && grantResults.length >= 2) {
      audioPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
      cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
    if (audioPermission && cameraPermission) {
      micManager.roomActivity.hiddenSystemSoftKeyboard();
      micManager.roomActivity.hideCustomSoftKeyboard();
      micManager.stateMachine.edit().commitWithState(11);
    }
    else if (!audioPermission) {
      micManager.roomActivity.getMicManager().cancelMic(null);
      AlertDialogFactory.createOkDialog(R.string.room_041, R.string.room_042).showDefault();
    }
    else {
      micManager.roomActivity.getMicManager().cancelMic(null);
      AlertDialogFactory.createOkDialog(R.string.room_065, R.string.room_066).showDefault();
    }
  }

}
