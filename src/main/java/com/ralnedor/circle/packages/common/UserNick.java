/*
 * Holds a user's nickname and converts it to and from the binary stream.
 */
package com.ralnedor.circle.packages.common;

import android.text.TextUtils;

import com.ralnedor.tcp.ObjectBinary;

public class UserNick extends ObjectBinary {
    /**
     * 用户昵称(UTF8格式)
     */
    public CharSequence nickname;

    @Override
    protected void onUnPack() {
        nickname = getStringFromLength(0);
    }

    @Override
    protected void onPack() {
        // Both null and zero-length nicknames are passed on as null.
        putStringAndLength(TextUtils.isEmpty(nickname) ? null : nickname.toString(), 0);
    }
}
