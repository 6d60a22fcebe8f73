/*
 * Carries a page of circle messages after the shared MsgSvrPckHead fields. The body holds the
 * circle id, latest message id and total count, then a short element count followed by that many
 * nested MsgSvrPckMessage objects.
 */
package com.ralnedor.circle.packages.message;

/**
 * 消息列表包（包类型60）
 */
public class MsgSvrPckList extends MsgSvrPckHead {

    public long circleId; //所属圈子ID
    public long lastMessageId; //最新消息ID
    public int totalCount; //消息总数
    public MsgSvrPckMessage[] messages; //消息列表

    @Override
    public int getServerType() {
        return super.getServerType();
    }

    @Override
    public int getPackageType() {
        return 0x3C;
    }

    @Override
    protected void onUnPack() {
        super.onUnPack();
        circleId = getInt64();
        lastMessageId = getInt64();
        totalCount = getInt32();
        short cnt = getInt16();
        // A zero or negative count allocates nothing and leaves messages as it was, which is null
        // on a fresh instance.
        if (cnt > 0) {
            messages = new MsgSvrPckMessage[cnt];
            for (int i = 0; i < cnt; ++i) {
                MsgSvrPckMessage m = new MsgSvrPckMessage();
                getObjectModel(0, m);
                messages[i] = m;
            }
        }
    }

    @Override
    protected void onPack() {
        super.onPack();
        putInt64(circleId);
        putInt64(lastMessageId);
        putInt32(totalCount);
        // A null array goes out as count 0, which onUnPack treats as empty. The length is cast to
        // a short, so the array can carry at most 32767 entries.
        if (messages == null) {
            putInt16((short) 0);
        } else {
            putInt16((short) messages.length);
            for ( MsgSvrPckMessage m : messages )
                putObjectModel(m, 0);
        }
    }

}
