/*
 * Loads assets/bundles/index.json once, parses it and caches it in a process-wide instance.
 * getModule looks up the module's entry in the index's "modules" object and turns it into a
 * ModuleConfig. Each later call reuses the cached index.
 */
package com.ralnedor.foundation.module;

import com.orhanobut.logger.Logger;
import com.ralnedor.foundation.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理所有模块
 */
public final class ModulesManager {

    private static ModulesManager instance;

    private JSONObject index;

    /**
     * @return {@code ModulesManager} object
     */
    public static ModulesManager getInstance() {
        if (instance == null) {
            synchronized (ModulesManager.class) {
                instance = new ModulesManager();
            }
        }
        return instance;
    }

    /**
     * 获取模块目录的模块名，对应于assets/bundles/index.json
     * @return 模块对应的一系列配置信息
     */
    public JSONObject getIndex() {
        // The asset is read only on first use; after that, the cached object is returned.
        if (index == null) {
            String content = FileUtils.readAsset("bundles/index.json");
            try {
                index = new JSONObject(content);
            } catch (JSONException e) {
                Logger.e(e, "read %s in assets failed");
                // On a parse failure an empty object is cached, so the asset is not read again and
                // later lookups find no "modules" entry.
                index = new JSONObject();
            }
        }
        return index;
    }

    /**
     * 获取模块对应的配置信息
     * @return 模块的配置信息
     */
    public ModuleConfig getModule(String moduleName) {
        JSONObject modules = getIndex().optJSONObject("modules");

        return new ModuleConfig(moduleName,
                modules.optJSONObject(moduleName));
    }

}
