package com.ralnedor.stub.room;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentRS;
import com.ralnedor.circle.packages.trade.TradeSvrAccountInfo;
import com.ralnedor.circle.packages.trade.TradeSvrPckAccountInfoList;
import com.ralnedor.circle.packages.trade.TradeSvrPckAccountRequest;
import com.ralnedor.circle.packages.user.UserSvrPckConfig;
import com.ralnedor.circle.packages.user.UserSvrPckConfigRequest;
import com.ralnedor.circle.packages.user.UserSvrPckConfigResponse;
import com.ralnedor.stub.business.BusinessApi;
import com.ralnedor.stub.room.RoomServer.Client;
import com.ralnedor.stub.room.RoomServer.Forwarded;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room stand-in's services beyond entering and chatting (room issue 2), as routes of {@link RoomServer}:
 * presents (1301/341 → 342 to the sender, 345 to the room; the coins are the business stand-in's, see {@link #bank}),
 * the trade accounts (1104/60 → 70: the coin account, whose balance slot holds 10 and whose rate slot the coins, and
 * one account per owned car, its balance slot the car's goods id), the user configs (1101/213 → 214: config 14 is
 * the car the user drives in with, see {@link #cars}).
 */
public class RoomServices {

    /** The business stand-in that holds the coins and the goods prices; without it every present fails. */
    public volatile BusinessApi bank;
    /** The car (goods id) each user owns and drives in with (its capacity then carries the flag 0x1000000). */
    public final Map<Long, Long> cars = new ConcurrentHashMap<>();
    private final RoomServer server;

    RoomServices(RoomServer server) {
        this.server = server;
        server.routes.put(1301, (s, from, fw) -> present(from, fw));
        server.routes.put(1104, (s, from, fw) -> accounts(from, fw));
        server.routes.put(1101, (s, from, fw) -> config(from, fw));
    }

    private static int packageType(byte[] pack) {
        return (pack[2] & 0xFF) | (pack[3] & 0xFF) << 8;
    }

    private void present(Client from, Forwarded fw) {
        RlsSvrPckPresentRQ request = RoomServer.read(new RlsSvrPckPresentRQ(), fw.inner);
        if (request == null || packageType(fw.inner) != 341) {
            return;
        }
        BusinessApi bank = this.bank;
        boolean paid;
        try {
            paid = bank != null && bank.gift(from.userId, request.userId, request.roomId, request.count);
        } catch (RuntimeException unknownUser) {
            paid = false;
        }
        RlsSvrPckPresentRS result = new RlsSvrPckPresentRS();
        result.type = (short) (paid ? 0 : 1);
        result.message = paid ? "" : "Not enough coins";
        result.userId = request.userId;
        result.roomId = request.roomId;
        result.count = request.count;
        from.send(result, fw.sessionId);
        if (paid) {
            UserInfo sender = server.user(from.userId);
            RlsSvrPckPresentBC present = new RlsSvrPckPresentBC();
            present.roomId = from.userId;
            present.receiverId = request.userId;
            present.sender = sender.nick;
            present.senderInfo = sender.capacity;
            present.giftId = request.roomId;
            present.count = request.count;
            present.time = System.currentTimeMillis();
            present.message = "";
            server.broadcast(from.roomId, present, null);
        }
    }

    private void accounts(Client from, Forwarded fw) {
        TradeSvrPckAccountRequest request = RoomServer.read(new TradeSvrPckAccountRequest(), fw.inner);
        if (request == null || packageType(fw.inner) != 60) {
            return;
        }
        BusinessApi bank = this.bank;
        List<TradeSvrAccountInfo> accounts = new ArrayList<>();
        TradeSvrAccountInfo coins = new TradeSvrAccountInfo();
        coins.status = 1;
        coins.userId = from.userId;
        coins.balance = 10;
        try {
            coins.rate = bank == null ? 0 : bank.coin(from.userId);
        } catch (RuntimeException unknownUser) {
            coins.rate = 0;
        }
        accounts.add(coins);
        Long car = cars.get(from.userId);
        if (car != null) {
            TradeSvrAccountInfo owned = new TradeSvrAccountInfo();
            owned.status = 1;
            owned.userId = from.userId;
            owned.balance = car;
            accounts.add(owned);
        }
        TradeSvrPckAccountInfoList list = new TradeSvrPckAccountInfoList();
        list.requestId = request.requestId;
        list.accountId = request.accountId;
        list.queryType = request.orderType;
        list.accounts = accounts.toArray(new TradeSvrAccountInfo[0]);
        from.send(list, fw.sessionId);
    }

    private void config(Client from, Forwarded fw) {
        if (packageType(fw.inner) != 213) {
            return;
        }
        ConfigQuery request = RoomServer.read(new ConfigQuery(), fw.inner);
        ConfigAnswer answer = new ConfigAnswer();
        answer.userId = request.userId;
        List<UserSvrPckConfig> configs = new ArrayList<>();
        for (int id : request.ids) {
            Long car = cars.get(request.userId);
            if (id == 14 && car != null) {
                UserSvrPckConfig config = new UserSvrPckConfig();
                config.configId = 14;
                config.setValue(car);
                configs.add(config);
            }
        }
        answer.configs = configs.toArray(new UserSvrPckConfig[0]);
        from.send(answer, fw.sessionId);
    }

    static class ConfigQuery extends UserSvrPckConfigRequest {
        @Override
        protected void onUnPack() {
            userId = getInt64();
            ids = new int[getInt16()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = getInt32();
            }
        }
    }

    static class ConfigAnswer extends UserSvrPckConfigResponse {
        @Override
        protected void onPack() {
            putInt64(userId);
            putInt16(resultCode);
            putInt16((short) configs.length);
            for (UserSvrPckConfig config : configs) {
                putObjectModel(config, 0);
            }
        }
    }
}
