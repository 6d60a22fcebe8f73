package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.R;

class MenuManagerClosure2 implements Runnable {
    final MenuManager menuManager;

    MenuManagerClosure2(MenuManager menuManager) {
        this.menuManager = menuManager;
    }

    @Override
    public void run() {
        if (menuManager.radioGroup != null) {
            int checkedButtonId = menuManager.radioGroup.getCheckedRadioButtonId();
            if (checkedButtonId < 0) {
                menuManager.radioGroup.check(R.id.radioAudience);
            } else if (checkedButtonId == R.id.radioAudience) {
                menuManager.listAdapter.notifyDataSetChanged();
            }
        }
    }
}
