/*
 * A deferred update that puts desc into the notice text view when run. tvQuanziNotice is not
 * null-checked, so it must still be bound at that time.
 */
package com.ralnedor.circle.room.manager;

class MenuManagerShowNoticeTask implements Runnable {
    final MenuManager menuManager;
    final String desc;

    MenuManagerShowNoticeTask(MenuManager menuManager, String desc) {
        this.menuManager = menuManager;
        this.desc = desc;
    }

    @Override
    public void run() {
        menuManager.tvQuanziNotice.setText(desc);
    }
}
