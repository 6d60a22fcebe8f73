/*
 * Session-environment event that adds the user type, an optional cfg object given at construction,
 * an ncts flag when k.x holds, and whatever the common.b helper writes, on top of the fields of e;
 * because it reports SESSION_ENV, e leaves out av and ch.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.common.k;

import org.json.JSONException;
import org.json.JSONObject;

public class l extends e {
    private com.tencent.wxop.stat.common.b a = null;
    private JSONObject m = null;

    public l(Context context, int sessionIndex, JSONObject config, StatSpecifyReportedInfo specifyInfo) {
        super(context, sessionIndex, specifyInfo);
        this.a = new com.tencent.wxop.stat.common.b(context);
        this.m = config;
    }

    @Override
    public boolean a(JSONObject jsonObject) throws JSONException {
        if (this.e != null) {
            // Rewrites the ut that e.b already put, with the same value from this.e.
            jsonObject.put("ut", this.e.d());
        }
        if (this.m != null) {
            jsonObject.put("cfg", this.m);
        }
        if (k.x(this.l)) {
            jsonObject.put("ncts", 1);
        }
        this.a.a(jsonObject, null);
        return true;
    }

    @Override
    public f b() {
        return f.SESSION_ENV;
    }
}
