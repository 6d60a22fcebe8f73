package com.ralnedor.circle.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The room's bottom bar: the chat entry, which opens the chat input, and the like button.
 */
public class BottomBar extends LinearLayout {

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the room page of that index (0 the menu, 1 the room). */
    public void selectTab(int index) {
        ((RoomActivity) getContext()).getRootLayout().setCurrentItem(index);
    }

    public void showChatInput() {
        ((RoomActivity) getContext()).getChatManager().showInput();
    }
}
