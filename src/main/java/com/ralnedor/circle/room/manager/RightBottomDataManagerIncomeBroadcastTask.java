/*
 * Runnable that applies one income broadcast packet to RightBottomDataManager when it runs. It
 * shows the income and rate, then the ranking from the packet's start time and the manager's
 * trend. Last, it refreshes the fire style from trend and rankLevel as they stand after those two
 * calls.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.packages.crls.CrlsSvrPckIncomeID;

class RightBottomDataManagerIncomeBroadcastTask implements Runnable {
    final RightBottomDataManager manager;
    final CrlsSvrPckIncomeID incomeId;

    RightBottomDataManagerIncomeBroadcastTask(RightBottomDataManager rightbottomdatamanager, CrlsSvrPckIncomeID crlssvrpckincomeid) {
        this.manager = rightbottomdatamanager;
        this.incomeId = crlssvrpckincomeid;
    }

    @Override
    public void run() {
        RightBottomDataManager.showIncome(this.manager, this.incomeId.income, this.incomeId.rate);
        RightBottomDataManager.showRanking(this.manager, this.incomeId.startTime, this.manager.trend);
        this.manager.updateFireStyle(this.manager.trend, this.manager.rankLevel);
    }
}
