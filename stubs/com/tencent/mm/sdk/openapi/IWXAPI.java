// Stand-in for the WeChat SDK (not served by any registry): the app's link to the WeChat client.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    void registerApp(String appId);

    boolean sendReq(BaseReq req);
}
