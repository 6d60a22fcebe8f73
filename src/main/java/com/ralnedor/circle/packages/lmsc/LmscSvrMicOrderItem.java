/*
 * Holds one order line and serializes it the same way in both directions: a boolean, a quantity,
 * item id, the name, then price, discount and total as 64-bit values.
 */
package com.ralnedor.circle.packages.lmsc;

import com.ralnedor.tcp.ObjectBinary;

public class LmscSvrMicOrderItem extends ObjectBinary {
    public boolean isPaid;
    public int quantity;
    public long itemId;
    public String itemName;
    public long price;
    public long discount;
    public long total;

    @Override
    protected void onUnPack() {
        isPaid = getBool();
        quantity = getInt32();
        itemId = getInt64();
        // The name sits between item id and price. The read here and the write in onPack must stay
        // in step, or price, discount and total all shift.
        itemName = getStringFromLength(0);
        price = getInt64();
        discount = getInt64();
        total = getInt64();
    }

    @Override
    protected void onPack() {
        putBool(isPaid);
        putInt32(quantity);
        putInt64(itemId);
        putStringAndLength(itemName, 0);
        putInt64(price);
        putInt64(discount);
        putInt64(total);
    }
}
