/*
 * Receive-only message 154: a 16-bit parameter type, a one-byte flag, and then a payload selected
 * by the type.
 */
package com.ralnedor.circle.packages.rlspi;

import com.ralnedor.tcp.PackageModel;

public class RlspiSvrPckRoomRunningParamsResponse extends PackageModel {

    @Override
    public int getServerType() {
        return 1201;
    }

    @Override
    public int getPackageType() {
        return 154;
    }

    public short paramType;
    public RlspiSvrCylaLorKey cylaLorKey;
    public RlspiSvrPckCDNKey cdnKey;
    public long paramValue;

    public RlspiSvrPckRoomRunningParamsResponse() {
        paramValue = 0;
    }

    @Override
    protected void onUnPack() {
        paramType = getInt16();
        short flag = getUByte();
        // When the flag is 0 no payload is read, so paramValue stays 0 and both keys stay null
        // whatever paramType is.
        if (flag != 0)
            switch (paramType) {
                case 100:
                    cylaLorKey = new RlspiSvrCylaLorKey();
                    getObjectModel(0, cylaLorKey);
                    break;
                case 98:
                case 99:
                    cdnKey = new RlspiSvrPckCDNKey();
                    getObjectModel(0, cdnKey);
                    break;
                case 1:
                    paramValue = getInt64();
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
