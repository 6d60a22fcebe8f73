/*
 * Holds a MenuManager for a join request but overrides no callback method, so every event is
 * handled by what HttpCallbackEmptyImplements itself provides.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;

class MenuManagerJoinQuanCallback extends HttpCallbackEmptyImplements {
    final MenuManager menuManager;

    MenuManagerJoinQuanCallback(MenuManager menuManager) {
        this.menuManager = menuManager;
    }
}
