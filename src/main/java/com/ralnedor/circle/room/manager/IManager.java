package com.ralnedor.circle.room.manager;

import android.view.ViewGroup;

import com.ralnedor.circle.room.RoomActivity;

public abstract interface IManager
{
  public abstract IManager attach(RoomActivity paramRoomActivity, ViewGroup paramViewGroup, int paramInt);

  public abstract void detach();
}
