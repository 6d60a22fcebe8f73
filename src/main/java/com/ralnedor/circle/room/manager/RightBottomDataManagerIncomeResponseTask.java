/*
 * Runnable that applies an income response packet to RightBottomDataManager in the same three
 * steps as the broadcast task: income and rate, then ranking from the packet's start time and the
 * current trend, then the fire style from trend and rankLevel.
 */
package com.ralnedor.circle.room.manager;

import com.ralnedor.circle.packages.crls.CrlsSvrPckIncomeRS;

//方法里面引用特性类的一个变量
class RightBottomDataManagerIncomeResponseTask implements Runnable {
    final RightBottomDataManager manager;
    final CrlsSvrPckIncomeRS income;

    RightBottomDataManagerIncomeResponseTask(RightBottomDataManager rightbottomdatamanager, CrlsSvrPckIncomeRS crlssvrpckincomers) {
        this.manager = rightbottomdatamanager;
        this.income = crlssvrpckincomers;
    }

    @Override
    public void run() {
        RightBottomDataManager.showIncome(this.manager, this.income.income, this.income.rate);
        RightBottomDataManager.showRanking(this.manager, this.income.startTime, this.manager.trend);
        this.manager.updateFireStyle(this.manager.trend, this.manager.rankLevel);
    }
}
