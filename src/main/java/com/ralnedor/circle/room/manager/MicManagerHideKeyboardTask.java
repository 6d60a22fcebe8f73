/*
 * When run, hides the room activity's system soft keyboard and then its custom soft keyboard.
 */
package com.ralnedor.circle.room.manager;

class MicManagerHideKeyboardTask implements Runnable {
    final MicManager micManager;

    MicManagerHideKeyboardTask(MicManager micManager) {
        this.micManager = micManager;
    }

    @Override
    public void run() {
        micManager.roomActivity.hiddenSystemSoftKeyboard();
        micManager.roomActivity.hideCustomSoftKeyboard();
    }
}
