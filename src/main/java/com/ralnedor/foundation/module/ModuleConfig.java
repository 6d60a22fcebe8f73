/*
 * Holds one module's package source, storage directory, config file name and signature. It is
 * filled field by field or from one JSON entry. The JSON constructor puts the private root path in
 * front of the destination. readConfig joins that directory with the config file name, then reads
 * and parses the file as JSON.
 */
package com.ralnedor.foundation.module;

import com.ralnedor.foundation.io.Path;
import com.ralnedor.foundation.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块配置
 */
public class ModuleConfig {

    /**
     * 模块名
     */
    public String moduleName;

    /**
     * 模块包来源
     */
    public String source;

    /**
     * 模块的存储路径
     */
    public String destDir;

    /**
     * 模块的配置文件，相对于 {@link #destDir}
     */
    public String configFile;

    /**
     * 模块的数字签名
     */
    public String sign;

    public ModuleConfig() { }

    /**
     * 解析默认配置
     * @param moduleName 模块名
     * @param config 模块配置信息
     */
    public ModuleConfig(String moduleName, JSONObject config) {
        this.moduleName = moduleName;
        this.source = config.optString("src");
        // optString gives an empty string for a missing key, so a missing "dest" leaves destDir as
        // just the private root with its slash.
        this.destDir = Path.getPrivateRootWithSlash().concat(config.optString("dest"));
        this.configFile = config.optString("config");
        this.sign = config.optString("sign");
    }

    /**
     * 读取配置文件
     * @return JSONObject格式的配置信息
     */
    public JSONObject readConfig() {
        FileInputStream fis = null;
        JSONObject config = null;
        try {
            // The strings are joined with no separator added: destDir "/root/mod/" and configFile
            // "conf.json" give "/root/mod/conf.json".
            File file = new File(destDir.concat(configFile));
            fis = new FileInputStream(file);
            String content = IOUtils.readStream(fis);
            config = new JSONObject(content);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(fis);
        }
        // Stays null if the file can't be read or isn't valid JSON.
        return config;
    }

}
