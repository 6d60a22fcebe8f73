package com.ralnedor.circle.http;

import com.ralnedor.circle.session.Session;
import com.ralnedor.foundation.nativelib.crypto.CryptoUtil;
import com.ralnedor.foundation.net.HttpCallbackEmptyImplements;
import com.ralnedor.foundation.net.IHttpCallback;
import com.ralnedor.foundation.net.MSHttpRequest;
import com.ralnedor.foundation.utils.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装http请求.
 */
public class BusinessRequestFactory {
    /**
     * Builds the password login request. The password must be encrypted with the timestamp of the
     * same builder that will carry it, so the builder is created and held in a local first rather
     * than chained directly from new; the encrypted bytes are hex-encoded before being added as
     * pwd.
     */
    public static BusinessRequest login(String account, String pwd, IHttpCallback callback) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        // gpsInfo joins latitude and longitude with a comma using %f, which prints six decimals:
        // latitude 31.2 and longitude 121.5 become "31.200000,121.500000". location is the Session
        // city, and source is the fixed value 3, the same value thirdLogin, verifyRegCode and
        // uploadUmDeviceId send.
        BusinessRequest request = builder.setUrl("msvr://api/user/login")
                .addParam("account", account)
                .addParam("pwd", IOUtils.bytesToHex(CryptoUtil.encryptPassword(pwd, builder.getTimestamp())))
                .addParam("gpsInfo", String.format("%f,%f", Session.getInstance().getLatitude(), Session.getInstance()
                        .getLongitude()))
                .addParam("location", Session.getInstance().getCity())
                .addParam("source", 3)
                .setShowProgress(true)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 第三方登录
     */
    public static BusinessRequest thirdLogin(String openId, String nick, int loginType, IHttpCallback callback) {
        // Third-party login sends the external openId and nick, with loginType under the key
        // login_type. No password is involved, so no builder timestamp is needed and the chain
        // starts directly from new; position, city and source 3 are added exactly as in login.
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://api/user/thirdLogin")
                .addParam("openId", openId)
                .addParam("nick", nick)
                .addParam("login_type", loginType)
                .addParam("gpsInfo", String.format("%f,%f", Session.getInstance().getLatitude(), Session.getInstance()
                        .getLongitude()))
                .addParam("location", Session.getInstance().getCity())
                .addParam("source", 3)
                .setShowProgress(true)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 全局登录，不显示提示.
     */
    public static BusinessRequest globalLogin(IHttpCallback callback) {
        // Sends no parameters of its own; only the URL, the toast flag turned off and the caller's
        // callback are set, and no progress flag is set.
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://api/user/glogin")
                .setShowToast(false)
                .setCallback(callback).build();

        return request;
    }

    /**
     * Only the mobile number is sent at this step; the password is sent later, encrypted, by
     * verifyRegCode.
     */
    public static BusinessRequest register(String mobile, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://api/user/reg").
                addParam("mobile", mobile).
                setCallback(callback).
                setShowProgress(true).build();
        return request;
    }

    /**
     * The password here is encrypted with the verification code as the second argument of
     * encryptPassword instead of a builder timestamp, so the same string serves both as the code
     * parameter and as the key: for code "123456" both uses receive "123456". source 3 is added as
     * in login.
     */
    public static BusinessRequest verifyRegCode(String regToken, String code, String pwd, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://api/user/vrcode").
                addParam("regToken", regToken).
                addParam("code", code).
                addParam("pwd", IOUtils.bytesToHex(CryptoUtil.encryptPassword(pwd, code))).
                addParam("source", 3).
                setShowProgress(true).
                setCallback(callback).
                build();
        return request;
    }

    /**
     * Recovery counterpart of register: only the mobile number is sent, with the progress flag on.
     */
    public static BusinessRequest forgotPassword(String mobile, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://api/user/fpwd").
                addParam("mobile", mobile).
                setShowProgress(true).
                setCallback(callback).build();
        return request;
    }

    /**
     * Recovery counterpart of verifyRegCode: findToken and code are sent, and pwd is keyed with
     * code in the same way. This request adds no source parameter and sets no progress flag.
     */
    public static BusinessRequest verifyFindCode(String findToken, String code, String pwd, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder().setUrl("msvr://api/user/vfcode").
                addParam("findToken", findToken).
                addParam("code", code).
                addParam("pwd", IOUtils.bytesToHex(CryptoUtil.encryptPassword(pwd, code))).
                setCallback(callback).build();
        return request;
    }

    /**
     * Both the old and the new password are encrypted with builder.getTimestamp() from one
     * builder, which is why the builder is declared before the chain instead of being created
     * inside it; each result is hex-encoded separately.
     */
    public static BusinessRequest changePassword(String oldPwd, String newPwd, IHttpCallback callback) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        BusinessRequest request = builder.setUrl("msvr://api/user/cpwd").
                addParam("oldPwd", IOUtils.bytesToHex(CryptoUtil.encryptPassword(oldPwd, builder.getTimestamp()))).
                addParam("newPwd", IOUtils.bytesToHex(CryptoUtil.encryptPassword(newPwd, builder.getTimestamp()))).
                setCallback(callback).
                setShowProgress(true).
                build();
        return request;
    }

    public static BusinessRequest verifyPassword(String pwd, IHttpCallback callback) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        // The password is encrypted and hex-encoded with this builder's timestamp before the chain
        // starts, then added as pwd below.
        String encryptPassword = IOUtils.bytesToHex(CryptoUtil.encryptPassword(pwd, builder.getTimestamp()));
        BusinessRequest request = builder.setUrl("msvr://api/user/vpwd")
                .setShowProgress(true)
                .addParam("pwd", encryptPassword)
                .setCallback(callback).build();
        return request;
    }

    /**
     * Takes no callback from the caller: the anonymous callback below is the only code that reads
     * the response. Progress and toast are both turned off.
     */
    public static BusinessRequest getServerTime() {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://api/system/time")
                .setShowProgress(false)
                .setShowToast(false)
                .setCallback(
                        new HttpCallbackEmptyImplements() {
                            // Set when the callback object is created, that is when getServerTime
                            // runs; onStart overwrites it, so the measured interval begins when
                            // the request starts, not when it was built.
                            long startTime = System.currentTimeMillis();

                            @Override
                            public void onStart(MSHttpRequest request) {
                                startTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onResponse(MSHttpRequest request, Object response) {
                                // A response that is not a JSONObject is ignored, leaving any
                                // earlier time offset in place.
                                if (response instanceof JSONObject) {
                                    // When _time is missing, optLong falls back to startTime, so
                                    // the offset computed below becomes 0.
                                    long time = ((JSONObject) response).optLong("_time", startTime);
                                    // Offset is server time minus local start time: startTime
                                    // 1000000 and _time 1000500 give 500, while a server clock
                                    // behind the local one gives a negative value. The time the
                                    // request spent travelling is included in this difference.
                                    long f = time - startTime;
                                    // setTimeOffset is static on BusinessRequest, so the value is
                                    // held at class level rather than inside the request that
                                    // measured it.
                                    BusinessRequest.setTimeOffset(f);
                                }
                            }

                        }).build();
        return request;
    }

    /**
     * 验签.
     */
    public static BusinessRequest checkAuth(IHttpCallback callback) {
        // Silent check: no parameters, with progress and toast both off.
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://api/user/auth")
                .setShowProgress(false)
                .setShowToast(false)
                .setCallback(callback)
                .build();
        return request;
    }


    /**
     * 注销
     */
    public static BusinessRequest logout(IHttpCallback callback) {
        // Same silent shape as checkAuth; the server path is loginOut.
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://api/user/loginOut")
                .setShowProgress(false)
                .setShowToast(false)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * Updates one field per request: col and val are passed through unchanged as strings, so
     * changing several fields takes several requests.
     */
    public static BusinessRequest modifyUserInfo(String col, String val, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://api/user/modify")
                .setShowProgress(true)
                .addParam("col", col)
                .addParam("val", val)
                .setCallback(callback)
                .build();
        return request;
    }

    public static BusinessRequest openQuan(String avatar, String title, String intro) {
        // Sends the new circle's avatar, title and intro under qAvatar, qTitle and qIntro, the
        // same keys modifyRoom uses. This method has no callback parameter and sets no callback on
        // the builder.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/quan/open")
                .addParam("qAvatar", avatar)
                .addParam("qTitle", title)
                .addParam("qIntro", intro)
                .setShowProgress(true)
                .build();
        return request;
    }

    public static BusinessRequest queryNotice(IHttpCallback callback) {
        // Silent JSON request with no parameters, the same flags as checkAuth plus
        // setRawParams("application/json").
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setShowProgress(false)
                .setShowToast(false)
                .setUrl("msvr://api/setting/querynotice")
                .setCallback(callback)
                .build();
        return request;
    }

    public static BusinessRequest getUserInfo(IHttpCallback callback) {
        // JSON request with no parameters and no display flags set; the current user is not passed
        // explicitly.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/user/info")
                .setCallback(callback)
                .build();
        return request;
    }

    //根据房间Id，获取圈子信息
    public static BusinessRequest getRoomInfo(Long roomId, IHttpCallback callback) {
        // roomId is a boxed Long and is handed to addParam as given, including when it is null.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/room/onlyquanInfo")
                .addParam("roomId", roomId)
                .setCallback(callback)
                .build();
        return request;
    }

    public static BusinessRequest getRoomInfoByQuanId(Long quanId, IHttpCallback callback) {
        // Same endpoint family as getRoomInfo, but the circle is identified by quanId instead of a
        // room id.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/room/onlyquanInfoByquanId")
                .addParam("quanId", quanId)
                .setCallback(callback)
                .build();
        return request;
    }

    //根据用户Id，获取用户信息
    public static BusinessRequest getUserInfoById(long userId, IHttpCallback callback) {
        // The user id goes out under the key id, not userId, with the progress flag off.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setShowProgress(false)
                .setUrl("msvr://api/user/uinfo")
                .addParam("id", userId)
                .setCallback(callback)
                .build();
        return request;
    }

    //关注/取消用户
    public static BusinessRequest followUser(Object tag, long id, boolean follow, IHttpCallback callback) {
        // type is 0 when follow is true and 1 when it is false, so one endpoint handles both
        // directions. tag is handed to setRequestBody as given and is not read here.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRequestBody(tag)
                .setShowProgress(true)
                .setRawParams("application/json")
                .setUrl("msvr://api/user/follow")
                .addParam("id", id)
                .addParam("type", follow ? 0 : 1)
                .setCallback(callback)
                .build();
        return request;
    }

    //踢出圈子(userId指用户ID)
    public static BusinessRequest kickQuanUser(Object tag, long userId, IHttpCallback callback) {
        // tag is passed to setRequestBody as in followUser; the user to remove is sent under
        // userId.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRequestBody(tag)
                .setRawParams("application/json")
                .setUrl("msvr://api/quan/kick")
                .addParam("userId", userId)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 商品换取
     */

    public static BusinessRequest getGoodsList(IHttpCallback callback) {
        // setMethod(1) appears only in the two goods-list methods in this file; the value is
        // handed to the builder as is.
        BusinessRequest request = new BusinessRequest.Builder()
                .setMethod(1)
                .setRawParams("application/json")
                .setUrl("msvr://api/goods/list")
                .setCallback(callback)
                .build();
        return request;
    }

    public static BusinessRequest getGoodsListFirstPage(IHttpCallback callback) {
        // Builds the same request as getGoodsList: same method value, URL and flags, and no page
        // parameter.
        BusinessRequest request = new BusinessRequest.Builder()
                .setMethod(1)
                .setRawParams("application/json")
                .setUrl("msvr://api/goods/list")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 查询广告
     */
    public static BusinessRequest queryAds(boolean dialog, IHttpCallback callback) {
        // No parameters and no display flags are set; only the JSON marker, URL and callback.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/ad/query")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取首页推荐
     */
    public static BusinessRequest getRecommendIndex(boolean dialog, IHttpCallback callback) {
        // Same shape as queryAds with a different URL.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/index/recommand")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取首页最新直播
     */
    public static BusinessRequest getFireIndex(boolean dialog, int pNo, IHttpCallback callback) {
        // _pNo carries the page number. The leading underscore is part of the key and is shared by
        // every paged request in this file, paired with _size where a page size is sent.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/index/fire")
                .addParam("_pNo", pNo)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取首页大厅直播
     */
    public static BusinessRequest getHallList(boolean dialog, int type, int pNo, IHttpCallback callback) {
        // Sends both the hall type and the page number; no _size is added, only _pNo.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/index/hall")
                .addParam("type", type)
                .addParam("_pNo", pNo)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 明星榜
     */
    public static BusinessRequest getStarRank(boolean dialog, int type, IHttpCallback callback) {
        // type is forwarded as given; the three rank requests below differ only in their URL.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/rank/star")
                .addParam("type", type)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 壕粉榜
     */
    public static BusinessRequest getRichRank(boolean dialog, int type, IHttpCallback callback) {
        // Same parameters as getStarRank, different rank URL.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/rank/rich")
                .addParam("type", type)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 圈主榜
     */
    public static BusinessRequest getQuanRank(boolean dialog, int type, IHttpCallback callback) {
        // Same parameters as getStarRank, different rank URL.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/rank/quan")
                .addParam("type", type)
                .setCallback(callback)
                .build();
        return request;
    }

    //查询金币
    public static BusinessRequest getShopCoin(IHttpCallback callback) {
        // This path starts with apis/ rather than api/, like the pim trade, message-read and EXP
        // endpoints; setUrl receives each path exactly as written.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://apis/shop/getcoin")
                .setShowProgress(false)
                .setCallback(callback)
                .build();
        return request;
    }

    //获取用户当前位置信息(userId指用户ID)
    public static BusinessRequest getUserLocation(long userId, IHttpCallback callback) {
        // Looks up another user's position by userId, with progress off.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setShowProgress(false)
                .setUrl("msvr://api/user/getUserLocation")
                .addParam("userId", userId)
                .setCallback(callback)
                .build();
        return request;
    }

    //获取用户的关注数(userId指用户ID)
    public static BusinessRequest getUserFollowCount(long userId, IHttpCallback callback) {
        // Same shape as getUserLocation; only the URL differs.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setShowProgress(false)
                .setUrl("msvr://api/user/getUserFollowCount")
                .addParam("userId", userId)
                .setCallback(callback)
                .build();
        return request;
    }

    //获取用户的粉丝数(userId指用户ID)
    public static BusinessRequest getUserFansCount(long userId, IHttpCallback callback) {
        // Same shape as getUserLocation; only the URL differs.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setShowProgress(false)
                .setUrl("msvr://api/user/getUserFansCount")
                .addParam("userId", userId)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取未读消息数量,
     */
    public static BusinessRequest getNoReadMsgCount(String lastId, IHttpCallback callback) {
        // lastId is a String sent as given; getMsgList takes the same parameter under the same
        // key.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(false)
                .addParam("lastId", lastId)
                .setRawParams("application/json")
                .setUrl("msvr://api/user/msgNoReadCount")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取首页推荐房间
     */
    public static BusinessRequest getRecommendQuans(IHttpCallback callback) {
        // No parameters; the JSON marker, URL and callback are all that is set.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://api/quan/recommand")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取用户加入的圈子
     */
    public static BusinessRequest getUserCircles(Long userId, int pNo, int size, IHttpCallback callback) {
        // Paged request: _pNo and _size come from the caller, and userId is a boxed Long added as
        // given.
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://api/user/quans")
                .addParam("userId", userId)
                .addParam("_pNo", pNo)
                .addParam("_size", size)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取用户收益详情
     */
    public static BusinessRequest getEarnDetail(boolean dialog, int type, int pNo, int size, String startTime, String endTime, IHttpCallback callback) {
        // dialog drives setShowProgress, so the caller decides whether progress is shown.
        // startTime and endTime are strings passed through without parsing or checking their
        // order.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setUrl("msvr://api/earn/detail")
                .addParam("type", type)
                .addParam("_pNo", pNo)
                .addParam("_size", size)
                .addParam("startTime", startTime)
                .addParam("endTime", endTime)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取用户收益总收入
     */
    public static BusinessRequest getEarnTotal(IHttpCallback callback) {
        // No parameters, with progress off.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(false)
                .setUrl("msvr://api/earn/total")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取验证码
     */
    public static BusinessRequest getFindCode(String mobile, IHttpCallback callback) {
        // Only the mobile number is sent; no progress or toast flag is set.
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://api/user/fdcode")
                .addParam("mobile", mobile)
                .setCallback(callback)
                .build();
        return request;
    }


    /**
     * 手机号绑定
     */
    public static BusinessRequest bindMobile(String mobile, String code, String pwd, IHttpCallback callback) {
        // pwd is keyed with code, as in verifyRegCode and verifyFindCode, so the same code value
        // is both sent and used as the encryption key.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/user/bindMobile")
                .addParam("mobile", mobile)
                .addParam("code", code)
                .addParam("pwd", IOUtils.bytesToHex(CryptoUtil.encryptPassword(pwd, code)))
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 检测账号是否绑定手机号
     */
    public static BusinessRequest checkBind(IHttpCallback callback) {
        // No parameters; the progress flag is on.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/user/checkBind")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取主播粉丝列表
     */
    public static BusinessRequest getFansList(boolean dialog, int pNo, int size, IHttpCallback callback) {
        // isFork is always true here, as it is in getFollowList and getQuanUserList; the page
        // number and size come from the caller.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setUrl("msvr://api/user/fanslist")
                .addParam("isFork", true)
                .addParam("_pNo", pNo)
                .addParam("_size", size)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取主播关注列表
     */
    public static BusinessRequest getFollowList(boolean dialog, int pno, IHttpCallback callback) {
        // The progress flag is fixed to true, and only _pNo is sent, with no _size.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/user/followlist")
                .addParam("isFork", true)
                .addParam("_pNo", pno)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 查询用户圈子信息
     */
    public static BusinessRequest getQuanInfo(boolean dialog, Long quanId, IHttpCallback callback) {
        // quanId is added before the URL is set; all of the values set here reach the builder
        // before build().
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .addParam("quanId", quanId)
                .setUrl("msvr://api/quan/info")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 申请加入圈子
     */
    public static BusinessRequest applyJoinQuan(boolean dialog, Long userId, Long quanId, int type, IHttpCallback callback) {
        // The user id is sent under the key id, next to quanId and the caller's type.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .addParam("id", userId)
                .addParam("quanId", quanId)
                .addParam("type", type)
                .setUrl("msvr://api/quan/apply")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 处理全部加入圈子申请
     */
    public static BusinessRequest applyAllJoinQuan(boolean dialog,int type, Long quanId, IHttpCallback callback) {
        // Sends only type and quanId, with no user id, in contrast to applyJoinQuan, which names
        // one applicant.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .addParam("type", type)
                .addParam("quanId", quanId)
                .setUrl("msvr://api/quan/applyall")
                .setCallback(callback)
                .build();
        return request;
    }
    /**
     * JSON request whose progress flag follows dialog; lastId is the same string key
     * getNoReadMsgCount uses.
     */
    public static BusinessRequest getMsgList(boolean dialog, String lastId, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setRawParams("application/json")
                .setUrl("msvr://api/msg/list")
                .addParam("lastId", lastId)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * The message id goes out under the key id on an apis/ path.
     */
    public static BusinessRequest markMessageRead(String msgId, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setUrl("msvr://apis/pim/message/read")
                .addParam("id", msgId)
                .setCallback(callback)
                .build();
        return request;
    }


    /**
     * 检测升级
     */
    public static BusinessRequest checkAppUpdate(boolean dialog, IHttpCallback callback) {
        // No parameters; dialog sets the progress flag.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setUrl("msvr://api/app/update")
                .setCallback(callback)
                .build();
        return request;
    }


    /**
     * 获取充值记录
     */
    public static BusinessRequest getRechargeRecord(boolean dialog, IHttpCallback callback) {
        // No parameters and no paging; dialog sets the progress flag.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setUrl("msvr://api/recharge/record")
                .setCallback(callback)
                .build();
        return request;
    }


    /**
     * 获取银行卡
     */
    public static BusinessRequest getBankCard(boolean dialog, IHttpCallback callback) {
        // No parameters; dialog sets the progress flag.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setUrl("msvr://api/bank/card")
                .setCallback(callback)
                .build();
        return request;
    }


    /**
     * Same shape as getBankCard with a different URL.
     */
    public static BusinessRequest queryBank(boolean dialog, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setUrl("msvr://api/bank/query")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * A negative id leaves the id parameter out: id -1 adds nothing, while 0 or any larger value
     * is sent.
     */
    public static BusinessRequest bindBankCard(boolean dialog, int id, String bankId, String bankName, String acctountName, String bankAccount,
                                               IHttpCallback callback) {
        BusinessRequest.Builder builder = new BusinessRequest.Builder();
        // The builder is created separately so that id can be added conditionally before the rest
        // of the chain.
        if (id >= 0) {
            builder.addParam("id", id);
        }
        // The acctountName argument is sent under the key accountName; the other bank fields keep
        // their argument names as keys.
        BusinessRequest request = builder.setShowProgress(dialog)
                .addParam("bankId", bankId)
                .addParam("bankName", bankName)
                .addParam("accountName", acctountName)
                .addParam("bankAccount", bankAccount)
                .setUrl("msvr://api/bank/bindcard")
                .setCallback(callback)
                .build();
        return builder.build();
    }


    /**
     * amount is a double added as is, and vToken goes out under the key validToken.
     */
    public static BusinessRequest withdraw(boolean dialog, double amount, String vToken, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setUrl("msvr://api/recharge/withdrawing")
                .addParam("amount", amount)
                .addParam("validToken", vToken)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 通知设置接口
     *
     * @param type     通知类型
     * @param isOpen   通知开关
     */
    public static BusinessRequest setNotice(int type, boolean isOpen, IHttpCallback callback) {
        // type and isOpen are sent as given, a number and a boolean, with the progress flag on.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/setting/notice")
                .addParam("type", type)
                .addParam("isOpen", isOpen)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 充值记录接口
     */
    public static BusinessRequest getChargeRecord(boolean dialog, int pno, IHttpCallback callback) {
        // Paged by _pNo only, on an apis/pim path; dialog sets the progress flag.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setRawParams("application/json")
                .addParam("_pNo", pno)
                .setUrl("msvr://apis/pim/trade/charge")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 消费记录接口
     */
    public static BusinessRequest getSpendRecord(boolean dialog, int pno, IHttpCallback callback) {
        // Same as getChargeRecord except for the URL.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setRawParams("application/json")
                .addParam("_pNo", pno)
                .setUrl("msvr://apis/pim/trade/spend")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 查询房间直播间背景
     */
    public static BusinessRequest getRoomBg(long quanId, IHttpCallback callback) {
        // quanId is a primitive long here, so no null can be sent; progress is off.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(false)
                .setUrl("msvr://api/quan/roomBg")
                .addParam("quanId", quanId)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 切换房间直播间背景
     */
    public static BusinessRequest modifyRoomBg(String bgUrl, IHttpCallback callback) {
        // Sends the chosen background URL under bgUrl, with the progress flag on.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/quan/modifyRoomBg")
                .addParam("bgUrl", bgUrl)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 直播间信息设置
     */
    public static BusinessRequest modifyRoom(String title, String intro, String avatar, String notice, IHttpCallback callback) {
        // Uses the same qTitle, qIntro and qAvatar keys as openQuan and adds notice; no room or
        // circle id is sent.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .addParam("qTitle", title)  //圈子名称
                .addParam("qIntro", intro)   //圈子介绍
                .addParam("qAvatar", avatar)  //圈子头像
                .addParam("notice", notice)  //圈子公告
                .setUrl("msvr://api/quan/modifyRoom")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 圈子个性化设置
     */
    public static BusinessRequest setRoomConfig(long id, int type, String value, IHttpCallback callback) {
        // The id argument goes out under roomId, with type and value as given.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/quan/config")
                .addParam("roomId", id)
                .addParam("type", type)
                .addParam("value", value)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 直播间设置查询
     */
    public static BusinessRequest getRoomSettings(boolean dialog, IHttpCallback callback) {
        // No parameters; dialog sets the progress flag.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .setUrl("msvr://api/quan/setquery")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取用户圈子用户列表
     */
    public static BusinessRequest getQuanUserList(boolean dialog, long quanId, int pno, int pageSize, IHttpCallback callback) {
        // Paged JSON request with isFork fixed to true; quanId, page number and page size come
        // from the caller.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .setShowProgress(dialog)
                .setUrl("msvr://api/quan/ulist")
                .addParam("isFork", true)
                .addParam("quanId", quanId)
                .addParam("_pNo", pno)
                .addParam("_size", pageSize)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 获取 管理员/委员 列表
     */
    public static BusinessRequest getManagerList(Long userId, int pNo, int size, IHttpCallback callback) {
        // Paged by caller-supplied _pNo and _size, keyed by userId, with the progress flag always
        // on.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/quan/melist")
                .addParam("userId", userId)
                .addParam("_pNo", pNo)
                .addParam("_size", size)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 查询加入圈子申请列表
     */
    public static BusinessRequest queryJoinApply(boolean dialog, Long id, int pNo, int size, IHttpCallback callback) {
        // The id argument is the circle and goes out under quanId.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(dialog)
                .addParam("quanId", id)
                .addParam("_pNo", pNo)
                .addParam("_size", size)
                .setUrl("msvr://api/quan/queryapply")
                .setCallback(callback)
                .build();
        return request;
    }


    /**
     * 获取直播间背景列表
     */
    public static BusinessRequest getRoomBgList(int pNo, IHttpCallback callback) {
        // The page size is fixed at ten and, unlike the other _size values in this file, is sent
        // as the String "10" rather than a number.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/quan/bglist")
                .addParam("_pNo", pNo)
                .addParam("_size", "10")
                .setCallback(callback)
                .build();
        return request;
    }


    /**
     * 设置圈子管理
     */
    public static BusinessRequest setQuanManager(Long id, int type, IHttpCallback callback) {
        // The id argument names the user and goes out under userId, with the caller's type.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/quan/setmanager")
                .addParam("userId", id)
                .addParam("type", type)
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * 加入圈子
     */
    public static BusinessRequest joinQuan(Long id, IHttpCallback callback) {
        // The id argument is sent under the plain key id.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .addParam("id", id)
                .setUrl("msvr://api/quan/join")
                .setCallback(callback)
                .build();
        return request;
    }

    /**
     * The whole JSONArray is added as a single userIds parameter; no loop over its elements
     * happens here.
     */
    public static BusinessRequest checkFollow(JSONArray ids, IHttpCallback callback) {
        BusinessRequest request = new BusinessRequest.Builder()
                .addParam("userIds", ids)
                .setUrl("msvr://api/user/checkFollow")
                .setCallback(callback)
                .build();
        return request;
    }

    //查询圈子内的用户提示
    public static BusinessRequest getMeTips(long quanId, IHttpCallback callback) {
        // quanId is the only parameter; no display flags are set.
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://api/user/metips")
                .addParam("quanId", quanId)
                .setCallback(callback)
                .build();
        return request;
    }

    //普通用户等级
    public static BusinessRequest getUserExp(Long id, IHttpCallback callback) {
        // userId is sent on an apis/ path; getAnchorExp differs only in its URL.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .addParam("userId", id)
                .setUrl("msvr://apis/user/getUserEXP")
                .setCallback(callback)
                .build();
        return request;
    }

    //主播 等级
    public static BusinessRequest getAnchorExp(Long id, IHttpCallback callback) {
        // Same parameters as getUserExp, different URL.
        BusinessRequest request = new BusinessRequest.Builder()
                .setRawParams("application/json")
                .addParam("userId", id)
                .setUrl("msvr://apis/user/getAnchorEXP")
                .setCallback(callback)
                .build();
        return request;
    }

    //获取主播麦序列表
    public static BusinessRequest getMicList(IHttpCallback callback) {
        // No parameters and no display flags.
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://api/mic/list")
                .setCallback(callback)
                .build();
        return request;
    }

    //实名认证
    public static BusinessRequest realNameAuth(String userName, String sex, String cardNo, String cardImg, String cardCode, IHttpCallback callback) {
        // Every field, sex included, is a String passed through unchanged.
        BusinessRequest request = new BusinessRequest.Builder()
                .setUrl("msvr://api/user/authentication")
                .addParam("userName", userName)
                .addParam("sex", sex)
                .addParam("cardNo", cardNo)
                .addParam("cardImg", cardImg)
                .addParam("cardCode", cardCode)
                .setCallback(callback)
                .build();
        return request;
    }

    //举报账号
    public static BusinessRequest reportQuan(long quanId, long touserId, String reason,
                                             long userId, String[] images,
                                             IHttpCallback callback) {
        // touserId is sent as personId while userId keeps its own key; the images array is added
        // whole as imageUrl.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/quan/report")
                .addParam("quanId", quanId)
                .addParam("personId", touserId)
                .addParam("reason", reason)
                .addParam("imageUrl", images)  //String[]类型
                .addParam("userId", userId)
                .setCallback(callback)
                .build();
        return request;
    }

    //获取用户角色
    public static BusinessRequest getUserRole(long quanId, long userId, IHttpCallback callback) {
        // Sends both ids, with progress off.
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(false)
                .setUrl("msvr://api/user/role")
                .addParam("quanId", quanId)
                .addParam("userId", userId)
                .setCallback(callback)
                .build();
        return request;
    }

    //上传设备号 umDeviceId
    public static BusinessRequest uploadUmDeviceId(String umDeviceId, IHttpCallback callback) {
        // Toast is turned off, and source 3 is sent alongside the device id as in login; the
        // parameters are added after the callback, just before build().
        BusinessRequest request = new BusinessRequest.Builder()
                .setShowProgress(true)
                .setUrl("msvr://api/user/umDeviceId")
                .setShowProgress(false)
                .setShowToast(false)
                .setCallback(callback)
                .addParam("source", 3)
                .addParam("umDeviceId", umDeviceId)
                .build();
        return request;
    }

}
