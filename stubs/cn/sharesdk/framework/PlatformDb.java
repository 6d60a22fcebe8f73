// Stand-in for ShareSDK (not served by any registry): the account a platform has signed in.
package cn.sharesdk.framework;

public class PlatformDb {
    final String openid;
    final String nickname;
    private final String token;

    /**
     * Unlike ShareSDK's PlatformDb, the openid and nickname here have no public getters, so only
     * getToken() is reachable from outside this package.
     */
    PlatformDb(String openid, String nickname, String token) {
        this.openid = openid;
        this.nickname = nickname;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
