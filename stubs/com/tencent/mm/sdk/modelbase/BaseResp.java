// Stand-in for the WeChat SDK (not served by any registry): the WeChat client's answer (errCode 0 = done, -1 = error,
// other = cancelled).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
