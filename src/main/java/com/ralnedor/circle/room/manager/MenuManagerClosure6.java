package com.ralnedor.circle.room.manager;

class MenuManagerClosure6 implements Runnable {
    final MenuManager menuManager;
    final String desc;

    MenuManagerClosure6(MenuManager menuManager, String desc) {
        this.menuManager = menuManager;
        this.desc = desc;
    }

    @Override
    public void run() {
        menuManager.tvQuanziNotice.setText(desc);
    }
}
