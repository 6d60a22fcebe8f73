/*
 * Updates the member tabs after a user enters, using the radio group's current state to decide
 * what to do.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.R;

class MenuManagerUserEnterRefreshTask implements Runnable {
    final MenuManager menuManager;

    MenuManagerUserEnterRefreshTask(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    @Override
    public void run() {
        if (menuManager.radioGroup != null) {
            int checkedButtonId = menuManager.radioGroup.getCheckedRadioButtonId();
            // getCheckedRadioButtonId returns -1 when no tab is checked. In that case the audience
            // tab is selected instead of notifying. If another tab is checked, nothing happens.
            if (checkedButtonId < 0) {
                menuManager.radioGroup.check(R.id.radioAudience);
            } else if (checkedButtonId == R.id.radioAudience) {
                menuManager.listAdapter.notifyDataSetChanged();
            }
        }
    }
}
