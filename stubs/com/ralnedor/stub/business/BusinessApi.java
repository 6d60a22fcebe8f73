package com.ralnedor.stub.business;

import com.ralnedor.circle.bean.LevelExpRule;
import com.ralnedor.foundation.nativelib.crypto.CryptoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's business server: the in-memory data and the work behind every "msvr://" path the app
 * calls (see BusinessRequestFactory). Called by BusinessServer under a lock; the public methods below the
 * handlers are hooks for tests and for the room stand-in.
 */
public class BusinessApi {

    /** Image host the app itself puts before uploaded paths (ModifyMyInfo); answers use it too. */
    static final String IMG = "http://img1.photohost.example";
    static final long DAY = 24 * 3600 * 1000L;

    /** A business failure: answered as {code, msg}. */
    public static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class User {
        long id, coin, exp, anchorExp, quanId;
        String account = "", pwd = "", nick, avatar = "", intro = "", location = "", token, validToken, umDeviceId;
        int sex;
        boolean[] notice = {true, true, true, true, true};
        Set<Long> follows = new LinkedHashSet<>(), read = new HashSet<>();
        JSONObject card;
        List<JSONObject> charges = new ArrayList<>(), withdraws = new ArrayList<>();
    }

    static class Quan {
        long id, createTime;
        User owner;
        String title, intro, avatar, notice = "", bg = "";
        int joinPerm, limitLiveTime, online;
        LinkedHashMap<Long, Integer> roles = new LinkedHashMap<>();   // 0 owner, 1 manager, 2 member
        LinkedHashMap<Long, Long> applies = new LinkedHashMap<>();    // applicant -> request time
        LinkedHashMap<Long, Long> mics = new LinkedHashMap<>();       // mic queue: user -> apply time
    }

    /** A gift: the spend of one user and the earning of another. */
    static class Gift {
        long from, to, goodsId, time;
        int count, amount;
    }

    private final Random random = new Random();
    private long nextId = 10001;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>(), guests = new HashMap<>(), accounts = new HashMap<>();
    private final Map<Long, Quan> quans = new LinkedHashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, String[]> pending = new HashMap<>();   // regToken/findToken -> {mobile, code}
    private final List<Gift> gifts = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>(), ads = new ArrayList<>(), reports = new ArrayList<>();
    private final JSONArray goods = new JSONArray(), banks = new JSONArray(), backgrounds = new JSONArray();
    private int latestVersion;
    private String latestUrl, latestDesc;

    public BusinessApi() {
        String[] gift = {"Rose", "Kiss", "Cake", "Crown"};
        int[] price = {1, 10, 100, 1000};
        for (int i = 0; i < gift.length; i++) {
            goods.put(o("gid", i + 1, "gname", gift[i], "gpriceBi", price[i], "gpriceDou", price[i] * 10,
                    "gdes", gift[i], "gimageUrl", IMG + "/goods/" + (i + 1) + ".png", "type", "gift"));
        }
        goods.put(o("gid", 11, "gname", "Car", "gpriceBi", 5000, "gpriceDou", 50000, "gdes", "Car",
                "gimageUrl", IMG + "/goods/11.png", "type", "car"));
        String[] bank = {"ICBC", "CCB", "ABC", "BOC"};
        for (int i = 0; i < bank.length; i++) {
            banks.put(o("id", i + 1, "name", bank[i], "logo", IMG + "/bank/" + (i + 1) + ".png"));
        }
        for (int i = 1; i <= 12; i++) {
            backgrounds.put(o("id", i, "bgurl", IMG + "/bg/" + i + ".jpg"));
        }
    }

    // ---- dispatch ----

    /** Answers one request: `me` is the caller (null without a token), `h` its "_time", "_appv", "_deviceId" headers. */
    Object call(String path, JSONObject p, User me, JSONObject h) {
        String time = h.optString("_time");
        switch (path) {
            case "api/user/login": {
                User u = accounts.get(mobile(p.optString("account")));
                if (u == null || !u.pwd.equals(decrypt(p.optString("pwd"), time))) {
                    throw new Fail("1", "wrong account or password");
                }
                return login(u, p);
            }
            case "api/user/thirdLogin": {
                String key = p.optInt("login_type") + ":" + p.optString("openId");
                if (p.optString("openId").isEmpty()) {
                    throw new Fail("1", "no openId");
                }
                User u = accounts.get(key);
                if (u == null) {
                    u = newUser(str(p, "nick"));
                    accounts.put(key, u);
                }
                return login(u, p);
            }
            case "api/user/glogin": {
                String device = str(h, "_deviceId");
                User u = guests.get(device);
                if (u == null) {
                    u = newUser(null);
                    guests.put(device, u);
                }
                return login(u, p);
            }
            case "api/user/reg":
            case "api/user/fpwd": {
                String mobile = mobile(p.optString("mobile"));
                boolean reg = path.endsWith("reg");
                if (mobile.length() < 11 || accounts.containsKey(mobile) == reg) {
                    throw new Fail("1", reg ? "mobile already registered or invalid" : "mobile not registered");
                }
                String token = UUID.randomUUID().toString();
                pending.put(token, new String[]{mobile, sendSms(mobile)});
                return o(reg ? "regToken" : "findToken", token);
            }
            case "api/user/vrcode":
            case "api/user/vfcode": {
                boolean reg = path.endsWith("vrcode");
                String[] mc = pending.get(p.optString(reg ? "regToken" : "findToken"));
                String code = p.optString("code");
                if (mc == null || !mc[1].equals(code)) {
                    throw new Fail("1", "wrong verification code");
                }
                String pwd = password(p.optString("pwd"), code);
                if (reg && accounts.containsKey(mc[0])) {
                    throw new Fail("1", "mobile already registered");
                }
                pending.remove(p.optString(reg ? "regToken" : "findToken"));
                User u = reg ? newUser(null) : accounts.get(mc[0]);
                u.account = mc[0];
                u.pwd = pwd;
                accounts.put(mc[0], u);
                return null;
            }
            case "api/user/fdcode":
                sendSms(mobile(p.optString("mobile")));
                return null;
            case "api/system/time":
                return o("_time", System.currentTimeMillis());
            case "api/app/update":
                return latestVersion > h.optInt("_appv") ? o("versionCode", latestVersion, "url", latestUrl, "desc", latestDesc) : null;
            case "api/ad/query":
                return new JSONArray(ads);
            case "api/goods/list": {
                JSONObject r = o("newVersion", 1);
                for (int i = 0; i < goods.length(); i++) {
                    JSONObject g = goods.optJSONObject(i);
                    if (!r.has(g.optString("type"))) {
                        with(r, g.optString("type"), new JSONArray());
                    }
                    r.optJSONArray(g.optString("type")).put(g);
                }
                return r;
            }
            case "api/bank/query":
                return banks;
            case "api/user/avatar": {
                JSONArray ids = p.optJSONArray("ids"), r = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    User u = users.get(ids.optLong(i));
                    r.put(u == null ? "" : url(u.avatar));
                }
                return r;
            }
            case "api/user/uinfo":
                return userBean(user(p.optLong("id")), me, null);
            case "api/user/getUserLocation":
                return user(p.optLong("userId")).location;
            case "api/user/getUserFollowCount":
                return user(p.optLong("userId")).follows.size();
            case "api/user/getUserFansCount":
                return fans(user(p.optLong("userId"))).size();
            case "apis/user/getUserEXP":
                return user(p.optLong("userId")).exp;
            case "apis/user/getAnchorEXP":
                return user(p.optLong("userId")).anchorExp;
            case "api/quan/info": {
                Quan q = quan(p.optLong("quanId"));
                return with(circleBean(q, me), "createTime", q.createTime, "isJoin", joinState(q, me), "onlineCount",
                        q.online, "nick", q.owner.nick, "masterUserId", q.owner.id, "masterNick", q.owner.nick,
                        "masterAvatar", url(q.owner.avatar));
            }
            case "api/quan/ulist": {
                Quan q = quan(p.optLong("quanId"));
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Long, Integer> e : q.roles.entrySet()) {
                    list.add(userBean(users.get(e.getKey()), me, q));
                }
                return page(list, p);
            }
            case "api/room/onlyquanInfo":
                return circleBean(quan(p.optLong("roomId")), me);
            case "api/room/onlyquanInfoByquanId":
                return circleBean(quan(p.optLong("quanId")), me);
            case "api/quan/recommand":
                return new JSONArray(circleList(sorted(2, 0), me));
            case "api/index/recommand":
                return new JSONArray().put(o("cid", 0, "quanPage", page(circleList(sorted(2, 0), me), 1, 20)));
            case "api/index/fire":
                return new JSONArray().put(o("cid", 0, "quanPage", page(circleList(sorted(2, 0), me), p)));
            case "api/index/hall": {
                int type = p.optInt("type");   // the app's sorts: 0 recommended, 1 live now, 2 most members, 3 newest
                return new JSONArray().put(o("cid", type, "curl", "", "categoryName", "hall", "isOpenFilter", false,
                        "type", type, "quanPage", page(circleList(sorted(new int[]{2, 2, 1, 0}[type & 3], 0), me), p)));
            }
            case "api/rank/star":
            case "api/rank/rich":
                return userRank(path.endsWith("star"), since(p.optInt("type")), me);
            case "api/rank/quan": {
                JSONArray r = new JSONArray();
                for (Quan q : sorted(3, since(p.optInt("type")))) {
                    if (pop(q, since(p.optInt("type"))) > 0) {
                        r.put(o("id", q.id, "title", q.title, "intro", q.intro, "avatar", url(q.avatar)));
                    }
                }
                return r;
            }
        }
        if (me == null) {
            throw new Fail("10", "please log in");
        }
        return callAsUser(path, p, me, time);
    }

    private Object callAsUser(String path, JSONObject p, User me, String time) {
        Quan mine = quans.get(me.quanId);
        switch (path) {
            case "api/user/info":
                return o("sex", me.sex, "level", LevelExpRule.findLevelIndex(me.exp), "bLevel",
                        LevelExpRule.findVipLevelIndex(me.anchorExp), "intro", me.intro, "roomId", me.quanId,
                        "quanId", me.quanId, "avatar", url(me.avatar));
            case "api/user/loginOut":
                tokens.remove(me.token);
                me.token = null;
                return null;
            case "api/user/auth":
                return o("authKey", UUID.randomUUID().toString());
            case "api/setting/querynotice":
                return o("quanLive", me.notice[1], "joinQuanLive", me.notice[2], "followUserLive", me.notice[3],
                        "follow", me.notice[4]);
            case "api/setting/notice":
                me.notice[Math.max(1, Math.min(4, p.optInt("type")))] = p.optBoolean("isOpen");
                return null;
            case "api/user/cpwd":
                if (!me.pwd.equals(decrypt(p.optString("oldPwd"), time))) {
                    throw new Fail("1", "wrong password");
                }
                me.pwd = password(p.optString("newPwd"), time);
                return null;
            case "api/user/vpwd":
                if (me.pwd.isEmpty() || !me.pwd.equals(decrypt(p.optString("pwd"), time))) {
                    throw new Fail("1", "wrong password");
                }
                me.validToken = UUID.randomUUID().toString();
                return o("validToken", me.validToken);
            case "api/user/bindMobile": {
                String mobile = mobile(p.optString("mobile")), code = p.optString("code");
                if (!code.equals(sms.get(mobile))) {
                    throw new Fail("1", "wrong verification code");
                }
                if (accounts.containsKey(mobile) && accounts.get(mobile) != me) {
                    throw new Fail("1", "mobile already bound");
                }
                me.pwd = password(p.optString("pwd"), code);
                accounts.remove(me.account);
                me.account = mobile;
                accounts.put(mobile, me);
                return null;
            }
            case "api/user/checkBind":
                return o("isBind", !me.account.isEmpty());
            case "api/user/modify": {
                String col = p.optString("col"), val = str(p, "val");
                if (col.equals("avatar")) {
                    me.avatar = val;
                } else if (col.equals("sex")) {
                    me.sex = Integer.parseInt(val);
                } else if (col.equals("nick") && !val.isEmpty()) {
                    me.nick = val;
                } else if (col.equals("intro")) {
                    me.intro = val;
                } else {
                    throw new Fail("1", "cannot change " + col);
                }
                return null;
            }
            case "api/user/umDeviceId":
                me.umDeviceId = str(p, "umDeviceId");
                return null;
            case "api/user/follow": {
                User u = user(p.optLong("id"));
                if (u == me) {
                    throw new Fail("1", "cannot follow yourself");
                }
                if (p.optInt("type") == 1) {
                    me.follows.remove(u.id);
                } else if (me.follows.add(u.id) && u.notice[4]) {
                    message(u.id, 0, "New fan", me.nick + " follows you");
                }
                return null;
            }
            case "api/user/checkFollow": {
                JSONArray ids = p.optJSONArray("userIds"), r = new JSONArray();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    r.put(me.follows.contains(ids.optLong(i)) ? 1 : 0);
                }
                return r;
            }
            case "api/user/fanslist": {
                List<Object> list = new ArrayList<>();
                for (User u : fans(me)) {
                    list.add(userBean(u, me, null));
                }
                return page(list, p);
            }
            case "api/user/followlist": {
                List<Object> list = new ArrayList<>();
                for (long id : me.follows) {
                    list.add(userBean(users.get(id), me, null));
                }
                boolean recommend = list.isEmpty();
                if (recommend) {
                    for (Quan q : sorted(1, 0)) {
                        if (q.owner != me) {
                            list.add(userBean(q.owner, me, null));
                        }
                    }
                }
                return o("isRecommend", recommend ? 1 : 0, "followlist", page(list, p));
            }
            case "api/user/msgNoReadCount":
            case "api/msg/list": {
                JSONArray r = new JSONArray();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    JSONObject m = messages.get(i);
                    long to = m.optLong("to");
                    if ((to == 0 || to == me.id) && m.optLong("id") > p.optLong("lastId", 0)
                            && !me.read.contains(m.optLong("id"))) {
                        r.put(m);
                    }
                }
                return path.endsWith("list") ? r : o("count", r.length());
            }
            case "apis/pim/message/read":
                me.read.add(p.optLong("id"));
                return null;
            case "api/user/metips":
                return o("reqCount", manage(quan(p.optLong("quanId")), me).applies.size());
            case "api/user/role": {
                Integer role = quan(p.optLong("quanId")).roles.get(p.optLong("userId"));
                return o("role", role == null ? -1 : role);
            }
            case "api/user/quans": {
                List<Object> list = new ArrayList<>();
                for (Quan q : quans.values()) {
                    if (q.roles.containsKey(p.optLong("userId", me.id))) {
                        list.add(circleBean(q, me));
                    }
                }
                return o("result", page(list, p));
            }
            case "api/quan/open": {
                if (mine != null) {
                    throw new Fail("1", "you already have a circle");
                }
                if (str(p, "qTitle").isEmpty()) {
                    throw new Fail("1", "the circle needs a name");
                }
                Quan q = new Quan();
                q.id = me.id; // a user has one circle, with the owner's id (the app takes one for the other)
                q.createTime = System.currentTimeMillis();
                q.owner = me;
                q.title = str(p, "qTitle");
                q.intro = str(p, "qIntro");
                q.avatar = str(p, "qAvatar");
                q.roles.put(me.id, 0);
                quans.put(q.id, q);
                me.quanId = q.id;
                return o("quanId", q.id, "roomId", q.id);
            }
            case "api/quan/join": {
                Quan q = quan(p.optLong("id"));
                if (q.roles.containsKey(me.id)) {
                    throw new Fail("1", "already a member");
                }
                q.applies.put(me.id, System.currentTimeMillis());
                return null;
            }
            case "api/quan/queryapply": {
                Quan q = manage(quan(p.optLong("quanId")), me);
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Long, Long> e : q.applies.entrySet()) {
                    list.add(with(userBean(users.get(e.getKey()), me, q), "reqTime", e.getValue()));
                }
                return page(list, p);
            }
            case "api/quan/apply":
                review(manage(quan(p.optLong("quanId")), me), p.optLong("id"), p.optInt("type") == 0);
                return null;
            case "api/quan/applyall": {
                Quan q = manage(quan(p.optLong("quanId")), me);
                for (Long id : new ArrayList<>(q.applies.keySet())) {
                    review(q, id, p.optInt("type") == 0);
                }
                return null;
            }
            case "api/quan/kick": {
                Quan q = manage(mine, me);
                Integer role = q.roles.get(p.optLong("userId"));
                if (role == null || role == 0 || (role == 1 && q.owner != me)) {
                    throw new Fail("1", "cannot remove this member");
                }
                q.roles.remove(p.optLong("userId"));
                message(p.optLong("userId"), 0, q.title, "You were removed from the circle");
                return null;
            }
            case "api/quan/setmanager": {
                Quan q = own(mine, me);
                Integer role = q.roles.get(p.optLong("userId"));
                if (role == null || role == 0) {
                    throw new Fail("1", "not a member");
                }
                q.roles.put(p.optLong("userId"), p.optInt("type") == 1 ? 1 : 2);
                return null;
            }
            case "api/quan/report":
                reports.add(with(p, "reporter", me.id));
                return null;
            case "api/quan/setquery": {
                Quan q = own(mine, me);
                return o("title", q.title, "intro", q.intro, "avatar", url(q.avatar), "notice", q.notice,
                        "joinPerm", q.joinPerm, "limitLiveTime", q.limitLiveTime);
            }
            case "api/quan/config": {
                Quan q = own(quan(p.optLong("roomId")), me);
                String v = str(p, "value");
                switch (p.optInt("type")) {
                    case 58: q.joinPerm = Integer.parseInt(v); break;
                    case 9: q.limitLiveTime = Integer.parseInt(v); break;
                    case 101: q.avatar = v; break;
                    case 102: q.title = v; break;
                    case 103: q.intro = v; break;
                    case 16: q.notice = v; break;
                    default: throw new Fail("1", "unknown setting");
                }
                return null;
            }
            case "api/quan/modifyRoom": {
                Quan q = own(mine, me);
                q.title = p.isNull("qTitle") ? q.title : p.optString("qTitle");
                q.intro = p.isNull("qIntro") ? q.intro : p.optString("qIntro");
                q.avatar = p.isNull("qAvatar") ? q.avatar : p.optString("qAvatar");
                q.notice = p.isNull("notice") ? q.notice : p.optString("notice");
                return null;
            }
            case "api/quan/modifyRoomBg":
                own(mine, me).bg = str(p, "bgUrl");
                return null;
            case "api/quan/roomBg":
                return o("bgUrl", url(quan(p.optLong("quanId")).bg));
            case "api/quan/bglist": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < backgrounds.length(); i++) {
                    list.add(backgrounds.opt(i));
                }
                return page(list, p);
            }
            case "api/mic/list": {
                JSONArray r = new JSONArray();
                for (Quan q : quans.values()) {
                    int n = 0;
                    for (Map.Entry<Long, Long> e : q.mics.entrySet()) {
                        n++;
                        if (e.getKey() == me.id) {
                            r.put(o("quanId", q.id, "quanTitle", q.title, "quanAvatar", url(q.avatar), "quanIntro",
                                    q.intro, "applyTime", e.getValue(), "pass", 0, "passTime", 0, "queueNum", n));
                        }
                    }
                }
                return r;
            }
            case "apis/shop/getcoin":
                return o("coin", me.coin);
            case "api/earn/total": {
                long total = earned(me, 0, Long.MAX_VALUE);
                return o("totalEarn", (double) total, "remainEarn", (double) (total - withdrawn(me)));
            }
            case "api/earn/detail":
                return earnDetail(me, p);
            case "api/bank/card":
                return me.card;
            case "api/bank/bindcard":
                if (str(p, "bankAccount").isEmpty() || str(p, "accountName").isEmpty()) {
                    throw new Fail("1", "account name and number are needed");
                }
                me.card = o("id", me.card == null ? nextId++ : me.card.optLong("id"), "bankId", str(p, "bankId"),
                        "bankName", str(p, "bankName"), "accountName", str(p, "accountName"),
                        "bankAccount", str(p, "bankAccount"));
                return null;
            case "api/recharge/withdrawing": {
                double amount = p.optDouble("amount", 0);
                if (me.validToken == null || !me.validToken.equals(p.optString("validToken"))) {
                    throw new Fail("1", "password check needed");
                }
                me.validToken = null;
                if (me.card == null) {
                    throw new Fail("1", "no bank card");
                }
                if (amount <= 0 || amount > earned(me, 0, Long.MAX_VALUE) - withdrawn(me)) {
                    throw new Fail("1", "amount not available");
                }
                me.withdraws.add(0, o("state", 0, "amount", amount, "applyTime", System.currentTimeMillis(),
                        "reason", ""));
                return null;
            }
            case "api/recharge/record":
                return new JSONArray(me.withdraws);
            case "apis/pim/trade/charge":
                return page(new ArrayList<Object>(me.charges), p.optInt("_pNo"), 20);
            case "apis/pim/trade/spend": {
                List<Object> list = new ArrayList<>();
                for (int i = gifts.size() - 1; i >= 0; i--) {
                    Gift g = gifts.get(i);
                    if (g.from == me.id) {
                        list.add(o("tradingTime", g.time, "goodsId", g.goodsId, "count", g.amount,
                                "orderType", 1, "goodsCount", g.count));
                    }
                }
                return page(list, p.optInt("_pNo"), 20);
            }
        }
        throw new Fail("404", "unknown path " + path);
    }

    // ---- hooks for tests and the room stand-in ----

    /** The last SMS code "sent" to a mobile (any format: "+86 138…" or "138…"), or null. */
    public synchronized String smsCode(String mobile) {
        return sms.get(mobile(mobile));
    }

    /** Adds coins as a paid charge; returns the order id. */
    public synchronized String charge(long userId, int coins) {
        User u = user(userId);
        String orderId = "C" + nextId++;
        u.coin += coins;
        u.charges.add(0, o("tradingTime", System.currentTimeMillis(), "orderId", nextId - 1, "count", coins,
                "sourceType", 0));
        return orderId;
    }

    /** A user buys goods (a car) for itself; false when coins are short. */
    public synchronized boolean buy(long userId, long goodsId, int count) {
        User u = user(userId);
        int amount = price(goodsId) * count;
        if (amount < 0 || count <= 0 || u.coin < amount) {
            return false;
        }
        u.coin -= amount;
        return true;
    }

    /** The coins a goods costs; -1 for unknown goods. */
    private int price(long goodsId) {
        for (int i = 0; i < goods.length(); i++) {
            if (goods.optJSONObject(i).optLong("gid") == goodsId) {
                return goods.optJSONObject(i).optInt("gpriceBi");
            }
        }
        return -1;
    }

    /** One user sends goods to another: coins move into the receiver's earnings; false when coins are short. */
    public synchronized boolean gift(long fromUserId, long toUserId, long goodsId, int count) {
        User from = user(fromUserId), to = user(toUserId);
        int amount = price(goodsId) * count;
        if (amount < 0 || count <= 0 || from.coin < amount) {
            return false;
        }
        from.coin -= amount;
        from.exp += amount;
        to.anchorExp += amount;
        Gift gift = new Gift();
        gift.from = fromUserId;
        gift.to = toUserId;
        gift.goodsId = goodsId;
        gift.count = count;
        gift.amount = amount;
        gift.time = System.currentTimeMillis();
        gifts.add(gift);
        return true;
    }

    /** A system message to one user, or to all when userId is 0. */
    public synchronized void addMessage(long userId, String title, String content) {
        message(userId, 1, title, content);
    }

    /** Audience count of a circle's room; a count above 0 means the owner is live. */
    public synchronized void setOnline(long quanId, int online) {
        quan(quanId).online = online;
    }

    /** A user joins the mic queue of a circle's room. */
    public synchronized void micApply(long userId, long quanId) {
        quan(quanId).mics.put(user(userId).id, System.currentTimeMillis());
    }

    public synchronized void addAd(String img, String url, int type) {
        ads.add(o("img", img, "url", url, "type", type));
    }

    /** Makes api/app/update offer this version to clients with a lower version code. */
    public synchronized void setLatestVersion(int versionCode, String url, String desc) {
        latestVersion = versionCode;
        latestUrl = url;
        latestDesc = desc;
    }

    public synchronized int coin(long userId) {
        return (int) user(userId).coin;
    }

    /** A new user without an account (one who never logs in here); returns its id. */
    public synchronized long addUser() {
        return newUser(null).id;
    }

    /** The user opens a circle, as api/quan/open does; returns the circle id. */
    public synchronized long addCircle(long userId, String title) {
        User u = user(userId);
        JSONObject r = (JSONObject) callAsUser("api/quan/open", o("qTitle", title, "qIntro", title + " intro"), u, "");
        return r.optLong("quanId");
    }

    // ---- helpers ----

    User byToken(String token) {
        return tokens.get(token);
    }

    private User newUser(String nick) {
        User u = new User();
        u.id = nextId++;
        u.nick = nick == null || nick.isEmpty() ? "user" + u.id : nick;
        users.put(u.id, u);
        return u;
    }

    private JSONObject login(User u, JSONObject p) {
        if (u.token == null) {
            u.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(u.token, u);
        }
        if (!str(p, "location").isEmpty()) {
            u.location = str(p, "location");
        }
        return o("userId", u.id, "_token", u.token, "avatar", url(u.avatar), "nick", u.nick);
    }

    /**
     * No SMS leaves this stub. The code is only kept for smsCode(...) and the registration, reset
     * and binding checks.
     */
    private String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, code);
        return code;
    }

    private void message(long to, int system, String title, String content) {
        messages.add(o("id", nextId++, "to", to, "title", title, "isSystem", system,
                "createTime", System.currentTimeMillis(), "content", content));
    }

    private void review(Quan q, long userId, boolean pass) {
        if (q.applies.remove(userId) == null) {
            throw new Fail("1", "no such request");
        }
        if (pass) {
            q.roles.put(userId, 2);
        }
        message(userId, 0, q.title, pass ? "Your request to join was accepted" : "Your request to join was refused");
    }

    private User user(long id) {
        User u = users.get(id);
        if (u == null) {
            throw new Fail("1", "no such user");
        }
        return u;
    }

    private Quan quan(long id) {
        Quan q = quans.get(id);
        if (q == null) {
            throw new Fail("1", "no such circle");
        }
        return q;
    }

    private static Quan own(Quan q, User me) {
        if (q == null || q.owner != me) {
            throw new Fail("1", "only the circle owner can do this");
        }
        return q;
    }

    private static Quan manage(Quan q, User me) {
        Integer role = q == null ? null : q.roles.get(me.id);
        if (role == null || role > 1) {
            throw new Fail("1", "only the circle owner or a manager can do this");
        }
        return q;
    }

    private List<User> fans(User u) {
        List<User> r = new ArrayList<>();
        for (User f : users.values()) {
            if (f.follows.contains(u.id)) {
                r.add(f);
            }
        }
        return r;
    }

    private static int joinState(Quan q, User me) {
        return me == null ? 0 : q.roles.containsKey(me.id) ? 1 : q.applies.containsKey(me.id) ? 2 : 0;
    }

    /** Circles by: 0 newest, 1 members, 2 audience, 3 gifts since the time given. */
    private List<Quan> sorted(final int type, final long since) {
        List<Quan> list = new ArrayList<>(quans.values());
        Collections.sort(list, new Comparator<Quan>() {
            @Override
            public int compare(Quan a, Quan b) {
                switch (type) {
                    case 1: return b.roles.size() - a.roles.size();
                    case 2: return b.online != a.online ? b.online - a.online : b.roles.size() - a.roles.size();
                    case 3: return Long.compare(pop(b, since), pop(a, since));
                    default: return Long.compare(b.id, a.id);   // ids grow with creation time
                }
            }
        });
        return list;
    }

    private long pop(Quan q, long since) {
        return earned(q.owner, since, Long.MAX_VALUE);
    }

    private long earned(User u, long from, long to) {
        long sum = 0;
        for (Gift g : gifts) {
            if (g.to == u.id && g.time >= from && g.time <= to) {
                sum += g.amount;
            }
        }
        return sum;
    }

    private static double withdrawn(User u) {
        double sum = 0;
        for (JSONObject w : u.withdraws) {
            sum += w.optInt("state") == 2 ? 0 : w.optDouble("amount");
        }
        return sum;
    }

    private static long since(int type) {
        return System.currentTimeMillis() - (type == 0 ? 1 : type == 1 ? 7 : 30) * DAY;
    }

    private JSONArray userRank(boolean star, long since, User me) {
        final Map<Long, Long> sums = new HashMap<>();
        for (Gift g : gifts) {
            if (g.time >= since) {
                long id = star ? g.to : g.from;
                sums.put(id, (sums.containsKey(id) ? sums.get(id) : 0) + g.amount);
            }
        }
        List<Long> ids = new ArrayList<>(sums.keySet());
        Collections.sort(ids, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return Long.compare(sums.get(b), sums.get(a));
            }
        });
        JSONArray r = new JSONArray();
        for (long id : ids) {
            User u = users.get(id);
            Quan q = quans.get(u.quanId);
            r.put(o("id", id, "nick", u.nick, "intro", u.intro, "avatar", url(u.avatar), "consume", sums.get(id),
                    "level", star ? LevelExpRule.findVipLevelIndex(u.anchorExp) : LevelExpRule.findLevelIndex(u.exp),
                    "liveRoomId", q != null && q.online > 0 ? q.id : 0, "quanId", u.quanId,
                    "isFollow", me != null && me.follows.contains(id) ? 1 : 0));
        }
        return r;
    }

    private JSONObject earnDetail(User me, JSONObject p) {
        long now = System.currentTimeMillis(), from, to = now;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        switch (p.optInt("type")) {
            case 0: from = c.getTimeInMillis() - DAY; to = c.getTimeInMillis() - 1; break;
            case 2: from = c.getTimeInMillis() - 6 * DAY; break;
            case 3:
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    from = f.parse(p.optString("startTime")).getTime();
                    to = p.isNull("endTime") ? now : f.parse(p.optString("endTime")).getTime() + 999;
                } catch (Exception e) {
                    throw new Fail("1", "bad time");
                }
                break;
            default: from = c.getTimeInMillis();
        }
        List<Object> list = new ArrayList<>();
        for (int i = gifts.size() - 1; i >= 0; i--) {
            Gift g = gifts.get(i);
            if (g.to == me.id && g.time >= from && g.time <= to) {
                User u = users.get(g.from);
                list.add(o("id", u.id, "nick", u.nick, "avatar", url(u.avatar), "time", g.time, "giftId", g.goodsId,
                        "giftUrl", IMG + "/goods/" + g.goodsId + ".png", "giftCount", g.count, "giftAmount", g.amount));
            }
        }
        double total = earned(me, from, to);
        return o("total", total, "liveEarn", total, "giftEarn", total, "quanEarn", 0.0, "page", page(list, p));
    }

    private JSONObject userBean(User u, User me, Quan in) {
        Quan q = quans.get(u.quanId);
        Integer role = in == null ? null : in.roles.get(u.id);
        return o("userId", u.id, "id", u.id, "avatar", url(u.avatar), "nick", u.nick, "intro", u.intro,
                "sex", u.sex, "level", LevelExpRule.findLevelIndex(u.exp), "uLevel", LevelExpRule.findLevelIndex(u.exp),
                "bLevel", LevelExpRule.findVipLevelIndex(u.anchorExp), "address", u.location,
                "fansCount", fans(u).size(), "memberCount", q == null ? 0 : q.roles.size(), "shareCount", 0,
                "roomId", u.quanId, "quanId", u.quanId, "followLiveNotice", u.notice[3] ? 1 : 0,
                "followMeNotice", u.notice[4] ? 1 : 0, "liveRoomId", q != null && q.online > 0 ? q.id : 0,
                "followIt", me != null && me.follows.contains(u.id) ? 1 : 0, "role", role == null ? -1 : role);
    }

    private JSONObject circleBean(Quan q, User me) {
        return o("roomId", q.id, "quanId", q.id, "title", q.title, "intro", q.intro, "memberCount", q.roles.size(),
                "onlineNum", q.online, "popNum", pop(q, 0), "type", 0, "avatar", url(q.avatar),
                "join", joinState(q, me));
    }

    private List<Object> circleList(List<Quan> list, User me) {
        List<Object> r = new ArrayList<>();
        for (Quan q : list) {
            r.add(circleBean(q, me));
        }
        return r;
    }

    private static JSONObject page(List<Object> all, JSONObject p) {
        return page(all, p.optInt("_pNo", 1), p.optInt("_size", 20));
    }

    private static JSONObject page(List<Object> all, int pNo, int size) {
        pNo = Math.max(1, pNo);
        size = size > 0 ? size : 20;
        int totalPage = (all.size() + size - 1) / size;
        JSONArray result = new JSONArray();
        for (int i = (pNo - 1) * size; i < Math.min(all.size(), pNo * size); i++) {
            result.put(all.get(i));
        }
        return o("result", result, "totalRecord", all.size(), "totalPage", totalPage, "pageSize", size,
                "currentPageNo", pNo, "nextPageNo", pNo < totalPage ? pNo + 1 : pNo);
    }

    /** Full URL of an uploaded path ("/img/…"), as the app's own code builds it. */
    static String url(String path) {
        return path == null || path.isEmpty() || path.contains("://") ? (path == null ? "" : path) : IMG + path;
    }

    /** Digits of a mobile number without the "86" country code. */
    static String mobile(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.length() > 11 && d.startsWith("86") ? d.substring(2) : d;
    }

    static String str(JSONObject p, String key) {
        return p.isNull(key) ? "" : p.optString(key);
    }

    /** A new password sent encrypted: it must decrypt and not be empty. */
    private static String password(String hex, String key) {
        String pwd = decrypt(hex, key);
        if (pwd == null || pwd.isEmpty()) {
            throw new Fail("1", "bad password");
        }
        return pwd;
    }

    /** What CryptoUtil.encryptPassword/encryptToken made (hex), decrypted with the same key; null when it fails. */
    static String decrypt(String hex, String key) {
        try {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return CryptoUtil.decrypt(b, key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static JSONObject o(Object... kv) {
        return with(new JSONObject(), kv);
    }

    static JSONObject with(JSONObject r, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                r.put((String) kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return r;
    }
}
