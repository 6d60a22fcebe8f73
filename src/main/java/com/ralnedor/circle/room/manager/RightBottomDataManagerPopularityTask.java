/*
 * Runnable that shows a popularity value read from an effect notification's hotInfo.posX, narrowed
 * with an int cast. It then refreshes the manager's fire style from its current trend and
 * rankLevel.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.packages.effect.EffectSvrPckNotify;

class RightBottomDataManagerPopularityTask implements Runnable {
    final RightBottomDataManager manager;
    final EffectSvrPckNotify notify;

    RightBottomDataManagerPopularityTask(RightBottomDataManager rightbottomdatamanager, EffectSvrPckNotify effectsvrpcknotify) {
        this.manager = rightbottomdatamanager;
        this.notify = effectsvrpcknotify;
    }

    @Override
    public void run() {
        RightBottomDataManager.showPopularity(this.manager, (int) this.notify.effect.hotInfo.posX);
        this.manager.updateFireStyle(this.manager.trend, this.manager.rankLevel);
    }
}
