/*
 * Decodes message-cache notify package 57. It reads the shared header, then a notify type, a
 * second room id and a sequence, and ends with one cached message record.
 */
package com.ralnedor.circle.packages.mcn;

public class McnSvrPckMessageCacheNotify extends McnSvrPckPackageHead {
    public int notifyType;
    public long roomId2;
    public long sequence;

    public McnSvrRootCacheMessage message;

    public McnSvrPckMessageCacheNotify() {
    }

    @Override
    public int getPackageType() {
        return 57;
    }


    @Override
    protected void onUnPack() {
        super.onUnPack();
        notifyType = getInt32();
        roomId2 = getInt64();
        sequence = getInt64();

        // A fresh message object is built on every unpack, so an earlier one is replaced rather
        // than reused.
        message = new McnSvrRootCacheMessage();
        getObjectModel(0, message);
    }
}
