/*
 * Robolectric tests of the binary package format, using `pack` and `unpack` on chat, forward and
 * role packages. They check that every field packed comes back from `unpack`, including negative
 * ids, multi-byte text and untouched defaults. They also check that a forward package carries a
 * nested package whose class is registered with `PackageRegister`. Finally they check the error
 * results for a string too long to pack, a truncated buffer and bytes of another package type.
 */
package com.ralnedor.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnedor.circle.packages.rls.RlsSvrPckChatMessageBC;
import com.ralnedor.circle.packages.rrdc.RrdcServerRoleInfo;
import com.ralnedor.circle.packages.user.UserSvrPckForward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectBinaryTest {

    private static RlsSvrPckChatMessageBC chat(String text) {
        // A negative `toId`, a long timestamp and Chinese and symbol text exercise signed fields
        // and multi-byte strings.
        RlsSvrPckChatMessageBC bc = new RlsSvrPckChatMessageBC();
        bc.type = 1;
        bc.fromId = 42;
        bc.toId = -7;
        bc.time = 1234567890123L;
        bc.sender.flags = 0x1000002;
        bc.sender.level = 9;
        bc.senderNick.nickname = "小明 ☀";
        bc.textMessage.message = text;
        return bc;
    }

    @Test
    public void packageUnpacksToTheFieldsItPacked() {
        byte[] pack = chat("你好, world").pack();
        // header: server type 1302, package type 323, little-endian
        assertArrayEquals(new byte[]{0x16, 0x05, 0x43, 0x01}, new byte[]{pack[0], pack[1], pack[2], pack[3]});

        RlsSvrPckChatMessageBC read = new RlsSvrPckChatMessageBC();
        assertEquals(ObjectBinary.MS_OBRS_OK, read.unpack(pack));
        assertEquals(1, read.type);
        assertEquals(42, read.fromId);
        assertEquals(-7, read.toId);
        assertEquals(1234567890123L, read.time);
        assertEquals(0x1000002, read.sender.flags);
        assertEquals(9, read.sender.level);
        assertEquals("小明 ☀", read.senderNick.nickname);
        // Fields left unset come back as their defaults: an empty receiver nickname and the
        // default label "雅黑".
        assertEquals("", read.receiverNick.nickname);
        assertEquals("雅黑", read.textMessage.label);
        assertEquals("你好, world", read.textMessage.message);
        // The read position equals the buffer length, so `unpack` consumed exactly the bytes
        // `pack` wrote.
        assertEquals(pack.length, read.getPointPosition());
    }

    @Test
    public void forwardCarriesARegisteredPackage() {
        // The inner class is registered first so that unpacking the forward can create the nested
        // package from its type, 1302.
        PackageRegister.registerPackage(RlsSvrPckChatMessageBC.class);
        UserSvrPckForward fw = new UserSvrPckForward();
        fw.sessionId = 5;
        fw.innerType = 1302;
        fw.innerPackage = chat("嵌入");

        UserSvrPckForward read = new UserSvrPckForward();
        assertEquals(ObjectBinary.MS_OBRS_OK, read.unpack(fw.pack()));
        assertEquals(5, read.sessionId);
        assertEquals("嵌入", ((RlsSvrPckChatMessageBC) read.innerPackage).textMessage.message);
    }

    @Test
    public void aRoomRoleUnpacksToTheRoleItPacked() {
        RrdcServerRoleInfo role = new RrdcServerRoleInfo();
        role.roleId = 3;
        role.roleName = "Keeper";

        RrdcServerRoleInfo read = new RrdcServerRoleInfo();
        assertEquals(ObjectBinary.MS_OBRS_OK, read.unpack(role.pack()));
        assertEquals(3, read.roleId);
        assertEquals("Keeper", read.roleName);
    }

    @Test
    public void errorsFailPackAndUnpack() {
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < 90; i++) {
            // Each '字' is 3 bytes in UTF-8, so 90 of them make 270 bytes, more than the 255 a
            // one-byte length allows, and `pack` returns null.
            label.append('字'); // 270 bytes: too long for a u8 length
        }
        RlsSvrPckChatMessageBC bc = chat("x");
        bc.textMessage.label = label.toString();
        assertNull(bc.pack());

        byte[] pack = chat("truncated").pack();
        // Dropping the last 3 bytes leaves the reader short of data, which gives
        // `MS_OBRS_NO_MORE`.
        byte[] cut = new byte[pack.length - 3];
        System.arraycopy(pack, 0, cut, 0, cut.length);
        assertEquals(ObjectBinary.MS_OBRS_NO_MORE, new RlsSvrPckChatMessageBC().unpack(cut));
        // another package's bytes
        assertEquals(ObjectBinary.MS_OBRS_PACKAGE_TYPE_UNDEFINE, new UserSvrPckForward().unpack(pack));
    }
}
