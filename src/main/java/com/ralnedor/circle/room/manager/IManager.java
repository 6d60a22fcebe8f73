/*
 * Contract for room managers: attach hooks a manager into the activity's container and returns
 * that manager, and detach undoes it.
 */
package com.ralnedor.circle.room.manager;

import android.view.ViewGroup;

import com.ralnedor.circle.room.RoomActivity;

public abstract interface IManager
{
  public abstract IManager attach(RoomActivity activity, ViewGroup container, int position);

  public abstract void detach();
}
