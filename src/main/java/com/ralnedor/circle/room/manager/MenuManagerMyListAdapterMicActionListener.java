/*
 * Receives the choice made in the mic ActionSheet and passes it, together with the row's
 * MicSequenceUserInfo captured at construction, to adapter.handleMicAction.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.room.bean.MicSequenceUserInfo;
import com.ralnedor.circle.widget.ActionSheet;

class MenuManagerMyListAdapterMicActionListener implements ActionSheet.OnActionSelectedListener {
    final MenuManager.MyListAdapter adapter;
    final MicSequenceUserInfo info;

    MenuManagerMyListAdapterMicActionListener(MenuManager.MyListAdapter adapter, MicSequenceUserInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onItemSelected(ActionSheet actionSheet, int index, Object data) {
        // A selection with index -1 or with null data is ignored. In any other case data must be
        // an Integer, because it is cast and unboxed for handleMicAction.
        if (index != -1 && data != null) {
            adapter.handleMicAction(info, (Integer) data);
        }
    }
}
