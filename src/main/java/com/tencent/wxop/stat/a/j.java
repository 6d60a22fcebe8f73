/*
 * Network-monitor event that adds the static op value (read through k.h on first construction and
 * cached while non-null), the cn value from a_2 and the sp string set through a(String) to the
 * shared fields of e.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.a_2;
import com.tencent.wxop.stat.common.k;
import com.tencent.wxop.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

public class j extends e {
    private static String a = null;
    private String m = null;
    private String n = null;

    public j(Context context, int sessionIndex, StatSpecifyReportedInfo specifyInfo) {
        super(context, sessionIndex, specifyInfo);
        this.m = a_2.a(context).b();
        if (a == null) {
            a = k.h(context);
        }
    }

    public void a(String sp) {
        this.n = sp;
    }

    @Override
    public boolean a(JSONObject jsonObject) throws JSONException {
        q.a(jsonObject, "op", a);
        q.a(jsonObject, "cn", this.m);
        // sp goes through put directly; if a(String) was never called, n is null and put removes
        // any sp key.
        jsonObject.put("sp", this.n);
        return true;
    }

    @Override
    public f b() {
        return f.NETWORK_MONITOR;
    }
}
