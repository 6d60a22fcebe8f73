/*
 * Abstract base for a statistics event that captures its fields at construction and writes them to
 * JSON on demand. The constructor stamps the time in seconds and the session index and reads
 * values from StatConfig and k. A non-null StatSpecifyReportedInfo can override some of these
 * values, and the static j, shared by all instances, is refilled when h.b rejects it.
 * b(JSONObject) writes the shared fields and then calls the subclass's a(JSONObject) for its own
 * fields, and g() runs that on a new object and returns its string. The subclass's b() names the
 * event type, which decides the idx value and whether av and ch are written.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.a.a.a.a.h;
import com.tencent.wxop.stat.StatConfig;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.au;
import com.tencent.wxop.stat.common.a;
import com.tencent.wxop.stat.common.k;
import com.tencent.wxop.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e {
    protected static String j = null;
    protected String b = null;
    protected a e = null;
    protected String g = null;
    protected String h_2 = null;
    protected String i = null;
    protected long c;
    protected boolean k_2 = false;
    protected int f_2;
    protected int d;
    private StatSpecifyReportedInfo a = null;
    protected Context l = null;

    e(Context context, int sessionIndex, StatSpecifyReportedInfo specifyInfo) {
        this.l = context;
        // Milliseconds divided down to whole seconds, e.g. 123456789 becomes 123456; later written
        // as ts.
        this.c = System.currentTimeMillis() / 1000;
        this.d = sessionIndex;
        this.h_2 = StatConfig.c(context);
        this.i = k.i(context);
        this.b = StatConfig.b(context);
        // Each string override applies only when k.c accepts the supplied value, otherwise the
        // value read above is kept; k_2 is copied without a check.
        if (specifyInfo != null) {
            this.a = specifyInfo;
            if (k.c(specifyInfo.c())) {
                this.b = specifyInfo.c();
            }
            if (k.c(specifyInfo.d())) {
                this.h_2 = specifyInfo.d();
            }
            if (k.c(specifyInfo.b())) {
                this.i = specifyInfo.b();
            }
            this.k_2 = specifyInfo.e();
        }
        this.g = StatConfig.e(context);
        this.e = au.a(context).b(context);
        // b() is abstract, so this runs the subclass override during super construction; the
        // overrides shown return constants and do not read subclass fields, which are still unset
        // here.
        if (b() != f.NETWORK_DETECTOR) {
            this.f_2 = k.r(context);
        } else {
            // A network detector event stores its f constant's value negated instead of the k.r
            // result.
            this.f_2 = -f.NETWORK_DETECTOR.a();
        }
        // Reload the shared mid when the current one is not valid, falling back to "0"
        if (!h.b(j)) {
            String mc = StatConfig.f(context);
            if (k.c(mc)) {
                j = mc;
            } else {
                j = "0";
            }
        }
    }

    /**
     * Returns false instead of throwing when any write fails, which can leave the object partly
     * filled; otherwise it returns the subclass's a result.
     */
    public boolean b(JSONObject jsonObject) {
        try {
            q.a(jsonObject, "ky", this.b);
            jsonObject.put("et", b().a());
            if (this.e != null) {
                jsonObject.put("ui", this.e.b());
                q.a(jsonObject, "mc", this.e.c());
                int userType = this.e.d();
                jsonObject.put("ut", userType);
                // ia is added only for user type 0 when k.v returns 1.
                if (userType == 0 && k.v(this.l) == 1) {
                    jsonObject.put("ia", 1);
                }
            }
            q.a(jsonObject, "cui", this.g);
            // SESSION_ENV events leave out av and ch.
            if (b() != f.SESSION_ENV) {
                q.a(jsonObject, "av", this.i);
                q.a(jsonObject, "ch", this.h_2);
            }
            if (this.k_2) {
                jsonObject.put("impt", 1);
            }
            q.a(jsonObject, "mid", j);
            jsonObject.put("idx", this.f_2);
            jsonObject.put("si", this.d);
            jsonObject.put("ts", this.c);
            jsonObject.put("dts", k.a(this.l, false));
            return a(jsonObject);
        } catch (Throwable th) {
            return false;
        }
    }

    public long c() {
        return this.c;
    }

    public StatSpecifyReportedInfo d() {
        return this.a;
    }

    public Context e() {
        return this.l;
    }

    public boolean f() {
        return this.k_2;
    }

    /**
     * b catches its own failures and its result is ignored, so a partly filled object is still
     * serialized; the empty string is returned only if building or serializing the object throws.
     */
    public String g() {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            b(jsonObject);
            return jsonObject.toString();
        } catch (Throwable th) {
            return result;
        }
    }

    public abstract boolean a(JSONObject jSONObject) throws JSONException;

    public abstract f b();
}
