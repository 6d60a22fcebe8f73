/*
 * Lowers the count field by one on each click and logs an event only when a step is actually
 * taken.
 */
package com.ralnedor.circle.room.manager;

import android.view.View;
import android.widget.EditText;

import com.ralnedor.circle.util.StatisticsData;

class GiftManagerMinusClickListener implements View.OnClickListener {
    final GiftManager manager;
    final EditText editText;

    GiftManagerMinusClickListener(GiftManager manager, EditText editText) {
        this.manager = manager;
        this.editText = editText;
    }

    @Override
    public void onClick(View paramView) {
        int i = GiftManager.parseCount(this.manager, this.editText);
        // A count of 1 or less is left alone, so the button never takes the field below 1; for
        // example, 3 becomes 2 and 1 stays 1.
        if (i > 1) {
            StatisticsData.trackRoomClick("fj_lw_-");
            this.editText.setText(String.valueOf(i - 1));
        }
    }
}
