package com.ralnedor.stub.room;

import com.ralnedor.circle.packages.common.UserInfo;
import com.ralnedor.circle.packages.crls.CrlsSvrPckCommonRQ;
import com.ralnedor.circle.packages.crls.CrlsSvrPckIncomeID;
import com.ralnedor.circle.packages.crls.CrlsSvrPckIncomeRS;
import com.ralnedor.circle.packages.effect.EffectInfo;
import com.ralnedor.circle.packages.effect.EffectSvrPckList;
import com.ralnedor.circle.packages.effect.EffectSvrPckNotify;
import com.ralnedor.circle.packages.lmsc.LmscSvrMicOrderItem;
import com.ralnedor.circle.packages.lmsc.LmscSvrPckMicOrderRequest;
import com.ralnedor.circle.packages.lmsc.LmscSvrPckMicOrderResponse;
import com.ralnedor.circle.packages.lmsc.LmsSvrPckMicStateRequest;
import com.ralnedor.circle.packages.lmsc.LmsSvrPckMicStateResponse;
import com.ralnedor.circle.packages.ma.MaSvrPckC2SMicChgId;
import com.ralnedor.circle.packages.ma.MaSvrPckS2CSetUpUpMicId;
import com.ralnedor.circle.packages.mrs.MrsSvrMicRequestNotify;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicOperationRequest;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestOperationRequest;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestOperationResponse;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicOperationResponse;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestRequest;
import com.ralnedor.circle.packages.mrs.MrsSvrPckMicRequestResponse;
import com.ralnedor.circle.packages.rlspi.RlspiSvrCylaLorKey;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckCDNKey;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckMicStateChangeNotify;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsRequest;
import com.ralnedor.circle.packages.rlspi.RlspiSvrPckRoomRunningParamsResponse;
import com.ralnedor.circle.packages.ticket.TicketSvrCommonRS;
import com.ralnedor.circle.packages.ticket.TicketSvrCommonRq;
import com.ralnedor.circle.packages.ticket.TicketSvrGetRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckGoodsOperateRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckGoodsOperateRS;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentBC;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentRQ;
import com.ralnedor.circle.packages.rls.RlsSvrPckPresentRS;
import com.ralnedor.circle.packages.trade.TradeSvrAccountInfo;
import com.ralnedor.circle.packages.trade.TradeSvrPckAccountInfoList;
import com.ralnedor.circle.packages.trade.TradeSvrPckAccountRequest;
import com.ralnedor.circle.packages.user.UserSvrPckConfig;
import com.ralnedor.circle.packages.user.UserSvrPckConfigRequest;
import com.ralnedor.circle.packages.user.UserSvrPckConfigResponse;
import com.ralnedor.circle.packages.user.UserSvrPckModifyConfigRQ;
import com.ralnedor.circle.packages.user.UserSvrPckModifyConfigRS;
import com.ralnedor.tcp.ObjectBinary;
import com.ralnedor.stub.business.BusinessApi;
import com.ralnedor.stub.room.RoomServer.Client;
import com.ralnedor.stub.room.RoomServer.Forwarded;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adds the routes and broadcasts of the room stand-in's other services to {@link RoomServer}:
 * presents (1301/341 → 342 to the sender, 345 to the room; the coins are the business stand-in's, see {@link #bank}),
 * the trade accounts (1104/60 → 70: the coin account, whose balance slot holds 10 and whose rate slot the coins, and
 * one account per owned car, its balance slot the car's goods id), the user configs (1101/213 → 214: config 14 is
 * the car the user drives in with, see {@link #cars}). A car is bought with coins by 1301/349 → 350 (type 0 when
 * paid, see {@link #garages}) and driven by setting config 14 to an owned car (1101/215 → 216: a byte a config, 0
 * when set).
 * The mic: one mic per room (the user on it in {@link RoomServer#micUsers}) and a queue ({@link #micQueues}, at most
 * {@link #micQueueLimit}). 1320/307 applies (micType 0; a full queue answers 308 with result 12) or leaves the mic
 * or the queue (micType 1); 1320/303 lets a manager act on a user (op 0 on the mic, 1 off it, 2 in place of the one
 * on it, 3 to the queue's head, 7 out of the queue), 304 echoing the target and the op. When the mic is free the
 * queue's head goes on it: it hears 1324/103 (5 s to prepare), the room 1201/314 with the new mic state. Every
 * change of the queue or the mic is told to the room by 1324/107, on which clients ask for the queue again
 * (1322/201 → 202: one page of all, then an empty page) and for their own state (1322/204 → 205: result 0 when
 * on the mic or in the queue). 1324/106 takes the sender off the mic. In a room of {@link #approvalRooms} an
 * application waits for a manager (a user whose role, its richLevel, is 1 or more), who hears 1320/309 and answers
 * by 1320/305 (op 2 lets the user into the queue, 1 and 0 drop the request; 306 echoes the user and the op).
 * The live stream: the run parameter 98 (1201/153 → 154) is the publish key of the user on the mic, an RTMP URL of
 * the room; others get no key. The parameter 100 is the stream the audience plays while someone is on the mic: the
 * room's URL, named by the mic user.
 * Likes and popularity: a user has one like per {@link #likePeriodMs} (1501/101 action 1 → 103: likes left, the
 * milliseconds until the next); a like (action 2 → 102, sub-result 2) raises the room's popularity, told to the room
 * by 900/57 (effect sound 1, hot value in posX, its change in posY; 900/55 → 60 lists it). Income: the coins of the
 * presents an anchor got in the room's time here ({@link #incomes}), in cents, with its rank among the anchors in
 * the startTime slot: 1404/110 (type 3, the anchor in amount) → 116, and 117 to the room after each present.
 */
public class RoomServices {

    /** The business stand-in that holds the coins and the goods prices; without it every present fails. */
    public volatile BusinessApi bank;
    /** The car (goods id) each user owns and drives in with (its capacity then carries the flag 0x1000000). */
    public final Map<Long, Long> cars = new ConcurrentHashMap<>();
    /** The cars (goods ids) each user has bought. */
    public final Map<Long, Set<Long>> garages = new ConcurrentHashMap<>();
    /** The mic queue of each room: user id → nick, in order. */
    public final Map<Long, LinkedHashMap<Long, String>> micQueues = new ConcurrentHashMap<>();
    public volatile int micQueueLimit = 10;
    /** Rooms whose mic applications wait for a manager's answer, and the applications waiting (user id → nick). */
    public final Set<Long> approvalRooms = ConcurrentHashMap.newKeySet();
    public final Map<Long, LinkedHashMap<Long, String>> micRequests = new ConcurrentHashMap<>();
    public volatile long likePeriodMs = 30 * 60 * 1000;
    /** When each user (by room and user id "room/user") liked last; each room's popularity; each anchor's coins. */
    public final Map<String, Long> likes = new ConcurrentHashMap<>();
    public final Map<Long, Long> popularity = new ConcurrentHashMap<>(), incomes = new ConcurrentHashMap<>();
    private final RoomServer server;

    RoomServices(RoomServer server) {
        this.server = server;
        server.routes.put(1301, (s, from, fw) -> present(from, fw));
        server.routes.put(1104, (s, from, fw) -> accounts(from, fw));
        server.routes.put(1101, (s, from, fw) -> config(from, fw));
        server.routes.put(1320, (s, from, fw) -> mic(from, fw));
        server.routes.put(1322, (s, from, fw) -> micOrder(from, fw));
        server.routes.put(1324, (s, from, fw) -> micCommand(from, fw));
        server.routes.put(1501, (s, from, fw) -> ticket(from, fw));
        server.routes.put(900, (s, from, fw) -> effects(from, fw));
        server.routes.put(1404, (s, from, fw) -> {
            if (packageType(fw.inner) == 110) {
                CrlsQuery request = RoomServer.read(new CrlsQuery(), fw.inner);
                from.send(income(request.amount, new Income()), fw.sessionId);
            }
        });
        RoomServer.Route rlspi = server.routes.get(1201);
        server.routes.put(1201, (s, from, fw) -> {
            if (packageType(fw.inner) == 153) {
                runParams(from, fw);
            } else {
                rlspi.onPackage(s, from, fw);
            }
        });
    }

    private void runParams(Client from, Forwarded fw) {
        RunParamsQuery request = RoomServer.read(new RunParamsQuery(), fw.inner);
        RunParams answer = new RunParams();
        answer.paramType = request.paramType;
        if (request.paramType == 98 && onMic(from.roomId, from.userId)) {
            answer.cdnKey = new CdnKey();
            answer.cdnKey.url = "rtmp://127.0.0.1/live/" + from.roomId + "?user=" + from.userId;
            answer.cdnKey.token = "";
        } else if (request.paramType == 100 && server.micUsers.containsKey(from.roomId)) {
            answer.cylaLorKey = new CylaLorKey();
            answer.cylaLorKey.cloudRoomId = from.roomId;
            answer.cylaLorKey.streamName = String.valueOf(server.micUsers.get(from.roomId));
            answer.cylaLorKey.streamUrl = "rtmp://127.0.0.1/live/" + from.roomId;
        }
        from.send(answer, fw.sessionId);
    }

    public LinkedHashMap<Long, String> micQueue(long roomId) {
        LinkedHashMap<Long, String> queue = micQueues.get(roomId);
        if (queue == null) {
            micQueues.putIfAbsent(roomId, new LinkedHashMap<>());
            queue = micQueues.get(roomId);
        }
        return queue;
    }

    private boolean onMic(long roomId, long userId) {
        Long micUser = server.micUsers.get(roomId);
        return micUser != null && micUser == userId;
    }

    private void mic(Client from, Forwarded fw) {
        long roomId = from.roomId;
        LinkedHashMap<Long, String> queue = micQueue(roomId);
        synchronized (queue) {
            if (packageType(fw.inner) == 307) {
                MicApply request = RoomServer.read(new MicApply(), fw.inner);
                MicApplyAnswer answer = new MicApplyAnswer();
                answer.micState = request.micType;
                answer.roomId = request.roomId;
                if (request.micType == 0 && !onMic(roomId, from.userId) && !queue.containsKey(from.userId)) {
                    if (queue.size() >= micQueueLimit) {
                        answer.applyStatus = 12;
                    } else if (approvalRooms.contains(roomId)) {
                        askManagers(from, request.roomId);
                    } else {
                        queue.put(from.userId, String.valueOf(server.user(from.userId).nick.nickname));
                    }
                } else if (request.micType == 1) {
                    queue.remove(from.userId);
                    offMic(roomId, from.userId);
                }
                answer.waitingCount = queue.size();
                from.send(answer, fw.sessionId);
            } else if (packageType(fw.inner) == 305) {
                MicRequestOperation request = RoomServer.read(new MicRequestOperation(), fw.inner);
                String nick = micRequests(roomId).remove(request.requestId);
                if (request.micIndex == 2 && nick != null && queue.size() < micQueueLimit) {
                    queue.put(request.requestId, nick);
                }
                MicRequestAnswer answer = new MicRequestAnswer();
                answer.requestId = request.requestId;
                answer.micIndex = request.micIndex;
                from.send(answer, fw.sessionId);
            } else if (packageType(fw.inner) == 303) {
                MicOperation request = RoomServer.read(new MicOperation(), fw.inner);
                long target = request.roomId;
                switch (request.micIndex) {
                    case 0:
                    case 2:
                        if (request.micIndex == 2 || !server.micUsers.containsKey(roomId) || onMic(roomId, target)) {
                            queue.remove(target);
                            setMic(roomId, target);
                        }
                        break;
                    case 1:
                        offMic(roomId, target);
                        break;
                    case 3:
                        String nick = queue.remove(target);
                        if (nick != null) {
                            LinkedHashMap<Long, String> rest = new LinkedHashMap<>(queue);
                            queue.clear();
                            queue.put(target, nick);
                            queue.putAll(rest);
                        }
                        break;
                    case 7:
                        queue.remove(target);
                        break;
                }
                MicOperationAnswer answer = new MicOperationAnswer();
                answer.roomId = target;
                answer.micIndex = request.micIndex;
                from.send(answer, fw.sessionId);
            }
            promote(roomId);
        }
        micChanged(roomId);
    }

    private LinkedHashMap<Long, String> micRequests(long roomId) {
        micRequests.putIfAbsent(roomId, new LinkedHashMap<>());
        return micRequests.get(roomId);
    }

    /** Keeps the application and tells the room's managers. */
    private void askManagers(Client from, int micIndex) {
        UserInfo applicant = server.user(from.userId);
        micRequests(from.roomId).put(from.userId, String.valueOf(applicant.nick.nickname));
        MicRequest notify = new MicRequest();
        notify.roomId = from.roomId;
        notify.applicantId = from.userId;
        notify.micIndex = micIndex;
        notify.capacityInfo = applicant.capacity;
        notify.applicantNick = applicant.nick;
        for (Client client : server.members(from.roomId)) {
            if (server.user(client.userId).capacity.richLevel >= 1) {
                client.send(notify, 0);
            }
        }
    }

    /** The queue's head goes on the free mic. */
    private void promote(long roomId) {
        LinkedHashMap<Long, String> queue = micQueue(roomId);
        if (!server.micUsers.containsKey(roomId) && !queue.isEmpty()) {
            long userId = queue.keySet().iterator().next();
            queue.remove(userId);
            setMic(roomId, userId);
            UpMic up = new UpMic();
            up.roomId = roomId;
            up.userId = userId;
            up.micId = 5;
            for (Client client : server.members(roomId)) {
                if (client.userId == userId) {
                    client.send(up, 0);
                }
            }
        }
    }

    private void setMic(long roomId, long userId) {
        server.micUsers.put(roomId, userId);
        micState(roomId, userId);
    }

    private void offMic(long roomId, long userId) {
        if (onMic(roomId, userId)) {
            server.micUsers.remove(roomId);
            micState(roomId, 0);
        }
    }

    private void micState(long roomId, long userId) {
        MicState notify = new MicState();
        notify.micState.micUserId = userId;
        server.broadcast(roomId, notify, null);
    }

    private void micChanged(long roomId) {
        MicChanged changed = new MicChanged();
        changed.roomId = roomId;
        server.broadcast(roomId, changed, null);
    }

    private void micOrder(Client from, Forwarded fw) {
        if (packageType(fw.inner) == 204) {
            MicStateQuery request = RoomServer.read(new MicStateQuery(), fw.inner);
            MicStateAnswer answer = new MicStateAnswer();
            answer.roomId = request.roomId;
            answer.resultCode = onMic(from.roomId, from.userId) || micQueue(from.roomId).containsKey(from.userId) ? 0 : 1;
            from.send(answer, fw.sessionId);
        } else if (packageType(fw.inner) == 201) {
            MicOrderQuery request = RoomServer.read(new MicOrderQuery(), fw.inner);
            LinkedHashMap<Long, String> queue = micQueue(from.roomId);
            MicOrderPage page = new MicOrderPage();
            synchronized (queue) {
                for (Map.Entry<Long, String> user : queue.entrySet()) {
                    LmscSvrMicOrderItem item = new LmscSvrMicOrderItem();
                    item.isPaid = true;
                    item.quantity = 1;
                    item.itemId = user.getKey();
                    item.itemName = user.getValue();
                    page.items.add(item);
                }
            }
            page.status = request.orderType;
            page.payTime = request.userId;
            page.flags = page.items.size();
            if (!page.items.isEmpty()) {
                from.send(page, fw.sessionId);
            }
            MicOrderPage end = new MicOrderPage();
            end.status = request.orderType;
            end.payTime = request.userId;
            end.flags = page.flags;
            from.send(end, fw.sessionId);
        }
    }

    private void micCommand(Client from, Forwarded fw) {
        if (packageType(fw.inner) == 106) {
            LinkedHashMap<Long, String> queue = micQueue(from.roomId);
            synchronized (queue) {
                offMic(from.roomId, from.userId);
                promote(from.roomId);
            }
            micChanged(from.roomId);
        }
    }

    private static int packageType(byte[] pack) {
        return (pack[2] & 0xFF) | (pack[3] & 0xFF) << 8;
    }

    private void present(Client from, Forwarded fw) {
        RlsSvrPckPresentRQ request = RoomServer.read(new RlsSvrPckPresentRQ(), fw.inner);
        if (packageType(fw.inner) == 349) {
            buyCar(from, fw);
        }
        if (request == null || packageType(fw.inner) != 341) {
            return;
        }
        BusinessApi bank = this.bank;
        boolean paid;
        long coins = 0;
        try {
            coins = bank == null ? 0 : bank.coin(from.userId);
            paid = bank != null && bank.gift(from.userId, request.userId, request.roomId, request.count);
            coins -= paid ? bank.coin(from.userId) : coins;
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
            synchronized (incomes) {
                Long income = incomes.get(request.userId);
                incomes.put(request.userId, (income == null ? 0 : income) + coins);
            }
            server.broadcast(from.roomId, income(request.userId, new IncomeNotify()), null);
        }
    }

    private void buyCar(Client from, Forwarded fw) {
        GoodsOperateQuery request = RoomServer.read(new GoodsOperateQuery(), fw.inner);
        BusinessApi bank = this.bank;
        boolean paid;
        try {
            paid = bank != null && bank.buy(from.userId, request.goodsId, request.count);
        } catch (RuntimeException unknownUser) {
            paid = false;
        }
        if (paid) {
            garages.computeIfAbsent(from.userId, user -> ConcurrentHashMap.newKeySet()).add(request.goodsId);
        }
        GoodsOperateAnswer answer = new GoodsOperateAnswer();
        answer.type = (short) (paid ? 0 : 1);
        answer.userId = from.userId;
        answer.goodsId = request.goodsId;
        answer.count = request.count;
        answer.roomId = from.roomId;
        from.send(answer, fw.sessionId);
    }

    /** The anchor's income (cents) and rank among the anchors by income. */
    private <T extends com.ralnedor.tcp.PackageModel> T income(long anchorId, T pkg) {
        Long coins = incomes.get(anchorId);
        long rank = 1;
        for (Long other : incomes.values()) {
            rank += coins != null && other > coins ? 1 : 0;
        }
        if (pkg instanceof Income) {
            Income income = (Income) pkg;
            income.userId = income.incomeId = anchorId;
            income.income = coins == null ? 0 : coins * 100;
            income.startTime = coins == null ? -1 : rank;
        } else {
            IncomeNotify income = (IncomeNotify) pkg;
            income.userId = income.incomeId = anchorId;
            income.income = coins == null ? 0 : coins * 100;
            income.startTime = coins == null ? -1 : rank;
        }
        return pkg;
    }

    private void ticket(Client from, Forwarded fw) {
        TicketQuery request = RoomServer.read(new TicketQuery(), fw.inner);
        if (request == null || packageType(fw.inner) != 101) {
            return;
        }
        String key = from.roomId + "/" + from.userId;
        Long last = likes.get(key);
        long wait = last == null ? 0 : Math.max(0, last + likePeriodMs - System.currentTimeMillis());
        if (request.actionType == 1) {
            TicketAnswer answer = new TicketAnswer();
            answer.ticket.ticketId = request.ticketId;
            answer.ticket.ticketType = wait == 0 ? 1 : 0;
            answer.ticket.ticketValue = (int) wait;
            from.send(answer, fw.sessionId);
        } else if (request.actionType == 2) {
            TicketResult result = new TicketResult();
            if (wait == 0) {
                likes.put(key, System.currentTimeMillis());
                result.subResultCode = 2;
                long hot;
                synchronized (popularity) {
                    Long value = popularity.get(from.roomId);
                    hot = (value == null ? 0 : value) + request.amount;
                    popularity.put(from.roomId, hot);
                }
                Hot notify = new Hot();
                notify.roomId = from.roomId;
                notify.effect.soundId = 1;
                notify.effect.hotInfo.posX = hot;
                notify.effect.hotInfo.posY = request.amount;
                server.broadcast(from.roomId, notify, null);
            }
            from.send(result, fw.sessionId);
        }
    }

    private void effects(Client from, Forwarded fw) {
        if (packageType(fw.inner) == 55) {
            HotList list = new HotList();
            list.roomId = from.roomId;
            EffectInfo effect = new EffectInfo();
            effect.soundId = 1;
            Long value = popularity.get(from.roomId);
            effect.hotInfo.posX = value == null ? 0 : value;
            list.effects.add(effect);
            from.send(list, fw.sessionId);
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
        Set<Long> owned = new TreeSet<>(garages.getOrDefault(from.userId, Collections.emptySet()));
        Long car = cars.get(from.userId);
        if (car != null) {
            owned.add(car);
        }
        for (long goodsId : owned) {
            TradeSvrAccountInfo account = new TradeSvrAccountInfo();
            account.status = 1;
            account.userId = from.userId;
            account.balance = goodsId;
            accounts.add(account);
        }
        TradeSvrPckAccountInfoList list = new TradeSvrPckAccountInfoList();
        list.requestId = request.requestId;
        list.accountId = request.accountId;
        list.queryType = request.orderType;
        list.accounts = accounts.toArray(new TradeSvrAccountInfo[0]);
        from.send(list, fw.sessionId);
    }

    private void config(Client from, Forwarded fw) {
        if (packageType(fw.inner) == 215) {
            ModifyQuery request = RoomServer.read(new ModifyQuery(), fw.inner);
            ModifyAnswer answer = new ModifyAnswer();
            answer.data = new byte[request.configs.length];
            for (int i = 0; i < request.configs.length; i++) {
                long car = request.configs[i].getValue();
                boolean owns = garages.getOrDefault(from.userId, Collections.emptySet()).contains(car);
                answer.data[i] = (byte) (request.configs[i].configId == 14 && owns ? 0 : 1);
                if (answer.data[i] == 0) {
                    cars.put(from.userId, car);
                }
            }
            from.send(answer, fw.sessionId);
            return;
        }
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

    static class MicApply extends MrsSvrPckMicRequestRequest {
        @Override
        protected void onUnPack() {
            micType = getByte();
            roomId = getInt32();
            userId = (int) getInt64();
        }
    }

    static class MicApplyAnswer extends MrsSvrPckMicRequestResponse {
        @Override
        protected void onPack() {
            putByte(applyStatus);
            putByte(micState);
            putInt32(roomId);
            putInt32(waitingCount);
            putInt32(userId);
            putStringAndLength("", 0);
        }
    }

    static class MicOperation extends MrsSvrPckMicOperationRequest {
        @Override
        protected void onUnPack() {
            roomId = getInt64();
            micIndex = getInt16();
            operation = getByte();
            operationFlags = getInt32();
            targetUserId = getInt64();
            reason = getStringFromLength(0);
            remark = getStringFromLength(0);
        }
    }

    static class MicRequestOperation extends MrsSvrPckMicRequestOperationRequest {
        @Override
        protected void onUnPack() {
            requestId = getInt64();
            micIndex = getInt16();
            operation = getByte();
            operationFlags = getInt32();
            targetUserId = getInt64();
            reason = getStringFromLength(0);
            remark = getStringFromLength(0);
        }
    }

    static class MicRequestAnswer extends MrsSvrPckMicRequestOperationResponse {
        @Override
        protected void onPack() {
            putInt64(requestId);
            putInt32(resultCode);
            putInt16(micIndex);
            putByte(operation);
            putInt32(status);
            putInt64(userId);
            putStringAndLength("", 0);
            putStringAndLength("", 0);
        }
    }

    static class MicRequest extends MrsSvrMicRequestNotify {
        @Override
        protected void onPack() {
            putInt64(roomId);
            putInt64(applicantId);
            putInt32(micIndex);
            putInt32(requestType);
            putObjectModel(capacityInfo, 0);
            putObjectModel(applicantNick, 0);
        }
    }

    static class MicOperationAnswer extends MrsSvrPckMicOperationResponse {
        @Override
        protected void onPack() {
            putInt64(roomId);
            putInt32(resultCode);
            putInt16(micIndex);
            putByte(operation);
            putInt32(status);
            putInt64(userId);
            putStringAndLength("", 0);
            putStringAndLength("", 0);
        }
    }

    static class MicStateQuery extends LmsSvrPckMicStateRequest {
        @Override
        protected void onUnPack() {
            roomId = getInt64();
            micId = getInt64();
            userId = getInt64();
        }
    }

    static class MicStateAnswer extends LmsSvrPckMicStateResponse {
        @Override
        protected void onPack() {
            putInt32(resultCode);
            putInt16(micState);
            putInt64(roomId);
            putInt32(micIndex);
            putInt64(timestamp);
        }
    }

    static class MicOrderQuery extends LmscSvrPckMicOrderRequest {
        @Override
        protected void onUnPack() {
            orderType = getInt16();
            roomId = getInt64();
            micId = getInt64();
            userId = getInt64();
        }
    }

    static class MicOrderPage extends LmscSvrPckMicOrderResponse {
        @Override
        protected void onPack() {
            putInt32(resultCode);
            putInt64(orderId);
            putInt16(status);
            putInt64(totalPrice);
            putInt64(createTime);
            putInt64(payTime);
            putInt32(flags);
            putUInt16(items.size());
            for (LmscSvrMicOrderItem item : items) {
                putObjectModel(item, 0);
            }
        }
    }

    static class MicState extends RlspiSvrPckMicStateChangeNotify {
        @Override
        protected void onPack() {
            putObjectModel(micState, 0);
        }
    }

    static class UpMic extends MaSvrPckS2CSetUpUpMicId {
        @Override
        protected void onPack() {
            putInt64(roomId);
            putInt64(userId);
            putInt32(micId);
            putInt32(action);
        }
    }

    static class MicChanged extends MaSvrPckC2SMicChgId {
        @Override
        protected void onPack() {
            putInt64(roomId);
            putInt64(oldMicId);
            putInt64(newMicId);
            putInt64(userId);
        }
    }

    static class TicketQuery extends TicketSvrCommonRq {
        @Override
        protected void onUnPack() {
            actionType = getInt32();
            userId = getInt64();
            ticketId = getInt64();
            beginTime = getInt64();
            endTime = getInt64();
            amount = getInt64();
            extraValue = getInt64();
        }
    }

    static class TicketAnswer extends TicketSvrGetRS {
        @Override
        protected void onPack() {
            putObjectModel(ticket, 0);
        }
    }

    static class TicketResult extends TicketSvrCommonRS {
        @Override
        protected void onPack() {
            putInt32(resultCode);
            putInt32(subResultCode);
            putInt64(beginTime);
            putInt64(endTime);
            putInt64(lastUpdateTime);
            putInt64(totalAmount);
            putInt64(usedAmount);
            putInt64(remainingAmount);
        }
    }

    /** Writes an EffectInfo (whose onPack writes nothing) field by field. */
    static class EffectOut extends EffectInfo {
        EffectOut(EffectInfo effect) {
            soundId = effect.soundId;
            hotInfo = effect.hotInfo;
        }

        @Override
        protected void onPack() {
            putInt64(effectId);
            putUInt32(soundId);
            putUInt32(animId);
            putUInt32(ownerId);
            putInt32(sequence);
            putInt64(startTime);
            putInt64(endTime);
            putInt64(expireTime);
            putInt16((short) 0);
            putObjectModel(hotInfo, 0);
        }
    }

    static class Hot extends EffectSvrPckNotify {
        @Override
        protected void onPack() {
            super.onPack();
            putInt32(notifyType);
            putInt64(targetId);
            putInt64(timestamp);
            putObjectModel(new EffectOut(effect), 0);
        }
    }

    static class HotList extends EffectSvrPckList {
        @Override
        protected void onPack() {
            super.onPack();
            putInt64(hostId);
            putInt64(micId);
            putInt64(startTime);
            putInt64(endTime);
            putInt32((int) flags);
            putByte((byte) effects.size());
            for (EffectInfo effect : effects) {
                putObjectModel(new EffectOut(effect), 0);
            }
        }
    }

    static class CrlsQuery extends CrlsSvrPckCommonRQ {
        @Override
        protected void onUnPack() {
            type = getInt16();
            userId = getInt64();
            roomId = getInt64();
            amount = getInt64();
            timestamp = getInt64();
            seqNo = getInt64();
        }
    }

    static class Income extends CrlsSvrPckIncomeRS {
        @Override
        protected void onPack() {
            putInt64(userId);
            putInt64(incomeId);
            putDouble(income);
            putDouble(rate);
            putInt64(startTime);
            putInt64(endTime);
        }
    }

    static class IncomeNotify extends CrlsSvrPckIncomeID {
        @Override
        protected void onPack() {
            putInt64(userId);
            putInt64(incomeId);
            putDouble(income);
            putDouble(rate);
            putInt64(startTime);
            putInt64(endTime);
        }
    }

    static class RunParamsQuery extends RlspiSvrPckRoomRunningParamsRequest {
        @Override
        protected void onUnPack() {
            paramType = getInt16();
        }
    }

    static class RunParams extends RlspiSvrPckRoomRunningParamsResponse {
        @Override
        protected void onPack() {
            putInt16(paramType);
            ObjectBinary key = cdnKey != null ? cdnKey : cylaLorKey;
            putUByte((short) (key == null ? 0 : 1));
            if (key != null) {
                putObjectModel(key, 0);
            }
        }
    }

    static class CylaLorKey extends RlspiSvrCylaLorKey {
        @Override
        protected void onPack() {
            putInt64(cloudAppId);
            putInt64(cloudRoomId);
            putStringAndLength(streamName, 0);
            putStringAndLength(streamUrl, 0);
        }
    }

    static class CdnKey extends RlspiSvrPckCDNKey {
        @Override
        protected void onPack() {
            putInt64(cdnId);
            putUInt16(port);
            putInt64(expireTime);
            putInt64(startTime);
            putInt64(endTime);
            putInt64(bandwidth);
            putInt16(protocolType);
            putStringAndLength(token, 3);
            putStringAndLength(url, 0);
        }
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

    static class GoodsOperateQuery extends RlsSvrPckGoodsOperateRQ {
        @Override
        protected void onUnPack() {
            userId = getInt64();
            goodsId = getInt64();
            price = getDouble();
            count = getInt32();
            roomId = getInt64();
            sessionId = getInt64();
        }
    }

    static class GoodsOperateAnswer extends RlsSvrPckGoodsOperateRS {
        @Override
        protected void onPack() {
            putUByte(type);
            putInt32(result);
            putInt64(userId);
            putInt64(goodsId);
            putDouble(price);
            putInt32(count);
            putInt64(roomId);
            putInt64(sessionId);
        }
    }

    static class ModifyQuery extends UserSvrPckModifyConfigRQ {
        @Override
        protected void onUnPack() {
            configs = new UserSvrPckConfig[getInt16()];
            for (int i = 0; i < configs.length; i++) {
                configs[i] = new UserSvrPckConfig();
                getObjectModel(0, configs[i]);
            }
        }
    }

    static class ModifyAnswer extends UserSvrPckModifyConfigRS {
        @Override
        protected void onPack() {
            putInt16((short) data.length);
            putBytes(data, 0);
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
