package com.ralnedor.circle.room;

import android.content.Intent;

import com.ralnedor.circle.app.Application;
import com.ralnedor.circle.app.ToolbarActivity;

/**
 * The live room screen.
 */
public class RoomActivity extends ToolbarActivity {

    private static RoomActivity running;

    /** Events of the room: 1 a popup opened over it, 2 that popup closed, 3 close all popups, 4 logged in. */
    public static class Event {
        public int type;

        public Event(int type) {
            this.type = type;
        }
    }

    /** Opens the room of the circle; created: the circle has just been created by this user. */
    public static void open(long quanId, boolean created) {
        Intent intent = new Intent(Application.getContext(), RoomActivity.class);
        intent.putExtra("quanId", quanId).putExtra("created", created).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getContext().startActivity(intent);
    }

    /** True while a room screen exists. */
    public static boolean isRunning() {
        return running != null;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = this;
    }

    @Override
    protected void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }
}
