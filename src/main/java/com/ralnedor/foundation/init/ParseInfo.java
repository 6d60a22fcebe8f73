/*
 * Lazily created singleton used by InitUnpackResource to validate and parse the manifest JSON.
 * checkVersion and checkSign read their field with a default and return true for any input.
 * parseModules walks the keys of the "modules" object and maps each value to an InfoBean, in the
 * iteration order of JSONObject.keys().
 */
package com.ralnedor.foundation.init;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ParseInfo {

    private static ParseInfo instance;

    public static ParseInfo getInstance(){
        if (instance == null){
            instance = new ParseInfo();
        }
        return instance;
    }

    public boolean checkVersion(JSONObject object){
        object.optString("version", "1.0.0");
        return true;
    }

    public boolean checkSign(JSONObject object){
        object.optString("sign", "");
        return true;
    }

    /**
     * 解析zip包文件列表
     */
    public List<InfoBean> parseModules(JSONObject rootObj){
        // Example: {"modules":{"web":{"src":"web.zip","dest":"web"}}} gives one bean with src
        // "web.zip", dest "web", and config and sign "". A missing "modules" object, or a module
        // value that is not an object, makes optJSONObject return null and the next call throw
        // NullPointerException.
        List<InfoBean> infoBeanList = new ArrayList<>();
        JSONObject moduleListObj = rootObj.optJSONObject("modules");
        Iterator<String> keys = moduleListObj.keys();
        while (keys.hasNext()){
            InfoBean infoBean = new InfoBean();
            String moduleKey = keys.next();
            JSONObject obj = moduleListObj.optJSONObject(moduleKey);
            infoBean.setSrc(obj.optString("src",""));
            infoBean.setDest(obj.optString("dest",""));
            infoBean.setConfig(obj.optString("config",""));
            infoBean.setSign(obj.optString("sign",""));
            infoBeanList.add(infoBean);
        }

        return infoBeanList;
    }
}
