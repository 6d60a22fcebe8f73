/*
 * Holds one module entry built by ParseInfo.parseModules: src is the asset path of the module's
 * zip and dest is the directory name under the private root that it unpacks into.
 */
package com.ralnedor.foundation.init;

public class InfoBean {

    private String src;
    private String dest;
    private String config;
    private String sign;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
