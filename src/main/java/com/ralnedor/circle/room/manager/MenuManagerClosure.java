package com.ralnedor.circle.room.manager;

import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;

class MenuManagerClosure extends HttpCallbackEmptyImplements {
    final MenuManager menuManager;

    MenuManagerClosure(MenuManager menuManager) {
        this.menuManager = menuManager;
    }
}
