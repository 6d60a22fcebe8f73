/*
 * Refreshes the audience list after a new snapshot, but only while the audience tab is checked.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.R;

import java.util.List;

class MenuManagerSnapshotRefreshTask implements Runnable {
    final MenuManager menuManager;
    final List list;

    MenuManagerSnapshotRefreshTask(MenuManager menuManager, List list) {
        this.menuManager = menuManager;
        this.list = list;
    }

    @Override
    public void run() {
        if (menuManager.radioGroup != null && menuManager.radioGroup.getCheckedRadioButtonId() == R.id.radioAudience) {
            long now = System.currentTimeMillis();
            // The refresh is skipped when now minus listAdapter.lastClickedId is under 2000 ms and
            // the sizes of list and displayList differ by at most 5. For example, sizes 12 and 15
            // at 1.5 s are skipped, while 12 and 20 still refresh.
            if (now - menuManager.listAdapter.lastClickedId < 2000 && Math.abs(list.size() - menuManager.displayList.size()) <= 5) {
                return;
            }
            menuManager.listAdapter.notifyDataSetChanged();
        }
    }
}
