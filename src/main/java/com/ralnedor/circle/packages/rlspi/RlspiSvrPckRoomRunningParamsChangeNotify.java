/*
 * Receive-only message 322 whose body is a 16-bit parameter type, one skipped byte, and then a
 * payload chosen by that type.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckRoomRunningParamsChangeNotify extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 322;
    }

    public short paramType;
    public RlspiSvrCylaLorKey cylaLorKey;
    public RlspiSvrPckCDNKey cdnKey;
    public long paramValue;

    public RlspiSvrPckRoomRunningParamsChangeNotify() {
        paramValue = 0;
    }

    @Override
    protected void onUnPack() {
        paramType = getInt16();
        // This byte is read and discarded only to step past it; dropping the read would misalign
        // every payload.
        getByte();
        // Type 1 fills paramValue, type 100 fills cylaLorKey and type 99 fills cdnKey; any other
        // type reads no payload, so paramValue stays 0 and both keys stay null.
        switch (paramType) {
            case 1:
                paramValue = getInt64();
                break;
            case 100:
                cylaLorKey = new RlspiSvrCylaLorKey();
                getObjectModel(0, cylaLorKey);
                break;
            case 99:
                cdnKey = new RlspiSvrPckCDNKey();
                getObjectModel(0, cdnKey);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPack() {
        setLastErrorStatus(8);
    }
}
