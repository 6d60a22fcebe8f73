/*
 * Base for the lmsc packages. It fixes server type 1322 and contributes no header bytes, so each
 * subclass's fields start the body directly.
 */
package com.ralnedor.circle.packages.lmsc;

import com.ralnedor.tcp.PackageModel;

public abstract class LmscSvrPckPackageHead extends PackageModel {

    public LmscSvrPckPackageHead() {}

    @Override
    public int getServerType() {
        return 1322;
    }


    @Override
    protected void onUnPack() {
    }

    @Override
    protected void onPack() {
    }
}
