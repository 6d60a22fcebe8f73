/*
 * Decodes order answer package 202. It reads result code, order id, status, total price, two times
 * and flags. It then reads an item count with getUInt16 and decodes that many LmscSvrMicOrderItem
 * records in stream order.
 */
package com.ralnedor.circle.packages.lmsc;

import java.util.LinkedList;
import java.util.List;

public class LmscSvrPckMicOrderResponse extends LmscSvrPckPackageHead {

    public int resultCode;
    public long orderId;
    public short status;
    public long  totalPrice;

    public long createTime;
    public long payTime;
    public int flags;
    public int itemCount;

    public List<LmscSvrMicOrderItem> items = new LinkedList<>();

    @Override
    public int getPackageType() {
        return 202;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();

        resultCode = getInt32();
        orderId = getInt64();
        status = getInt16();
        totalPrice = getInt64();

        createTime = getInt64();
        payTime = getInt64();
        flags = getInt32();
        itemCount = getUInt16();

        // Items are appended and the list is never cleared, so a second unpack of the same object
        // adds to the earlier items.
        for(int index = 0; index < itemCount; ++ index) {
            LmscSvrMicOrderItem item = new LmscSvrMicOrderItem();
            getObjectModel(0, item);

            items.add(item);
        }
    }
}
