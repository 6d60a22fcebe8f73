/*
 * Shared base for mic packages. It fixes server type 0x528 and contributes no header bytes, so
 * subclass bodies start immediately.
 */
package com.ralnedor.circle.packages.mrs;

import com.ralnedor.tcp.PackageModel;

/**
 * 麦位消息包抽象类
 */
public abstract class MrsSvrPckPackageHead extends PackageModel {
    @Override
    public int getServerType() {
        return 0x528;
    }

    // 通用的 onUnPack / onPack 留空，子类可按需调用（因为各子类字段不同）
    @Override
    protected void onUnPack() {
    }

    @Override
    protected void onPack() {

    }
}
