/*
 * Holds formatted chat text as a nested binary object: a type, a flag, a font size, a label and
 * the message. It is packed and unpacked in that order.
 */
package com.ralnedor.circle.packages.rls;

import com.ralnedor.tcp.ObjectBinary;

public class RlsSvrTextMsg extends ObjectBinary {

	public int type;
    public int flag;
    /**
     * The defaults of size 10 and the preset label apply only to new objects; unpacking overwrites
     * both.
     */
    public short fontSize= 10;
    public String label= "雅黑";
    public String message;
    
    

	@Override
	protected void onUnPack() {
        this.type = this.getInt32();
        this.flag = this.getInt32();
        this.fontSize = this.getInt16();
        this.label = this.getStringFromLength(0);
        // The label and the message use different length modes (0 and 3), so swapping them would
        // misread the lengths.
        this.message = this.getStringFromLength(3);
	}

	@Override
	protected void onPack() {
        this.putInt32(this.type);
        this.putInt32(this.flag);
        this.putInt16(this.fontSize);
        this.putStringAndLength(this.label, 0);
        this.putStringAndLength(this.message, 3);
	}

}
