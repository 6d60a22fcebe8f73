package com.ralnedor.circle.packages.crls;

import com.ralnedor.tcp.PackageModel;

/**
 ID della package Package_117 CRLS

 Int64	UserID

 Int64	IncomeID

 Double	Income

 Double	Rate

 Int64	StartTime

 Int64	EndTime
 */

public class CrlsSvrPckIncomeID extends PackageModel {
    //ID della package 117 CRLS
    public long userId;
    /**
     * Same 48-byte layout as CrlsSvrPckIncomeRS; only package type 117 versus 116 tells them
     * apart.
     */
    public long incomeId;
    public double income;
    public double rate;
    public long startTime;
    public long endTime;

    @Override
    public int getServerType() {
        return 1404;
    }

    @Override
    public int getPackageType() {
        return 117;
    }

    @Override
    protected void onUnPack() {

        // The body is six 8-byte fields: two ids, two doubles, then startTime and endTime.
        userId = getInt64();
        incomeId = getInt64();
        income = getDouble();
        rate = getDouble();
        startTime = getInt64();
        endTime = getInt64();

    }

    @Override
    protected void onPack() {

    }

}
