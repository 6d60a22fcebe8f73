package com.ralnedor.circle.app;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.ralnedor.circle.http.BusinessRequest;
import com.ralnedor.circle.packages.PackageRegisterFactory;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.util.GoodsManager;
import com.ralnedor.foundation.Foundation;
import com.ralnedor.foundation.app.FoundationEvents;
import com.ralnedor.foundation.net.NetworkStateBroadcastReceiver;
import com.ralnedor.foundation.init.CustomException;
import com.ralnedor.foundation.init.InitUnpackResource;
import com.ralnedor.foundation.init.UnpackCallback;
import com.ralnedor.foundation.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The app: at start it sets up the foundation layer, applies the settings (assets/settings.json: the business
 * server's base URL, the channel, the hosts the code names and the room server), loads the session and registers
 * the network receiver and the room packages. The splash screen waits for the sticky FoundationEvents(1), posted
 * once the modules of assets/bundles (the level images' config) are unpacked.
 */
public class Application extends android.app.Application {

    private static final String FIRST_LAUNCH_KEY = "app.firstLaunch";

    private static Application instance;
    private static boolean hostsMapped;

    private JSONObject settings;
    private boolean ready;

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Foundation.getInstance().setApplication(this);
        applySettings();
        Session.getInstance().load();
        registerReceiver(new NetworkStateBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        PackageRegisterFactory.registerPackages();
    }

    private void applySettings() {
        try {
            settings = new JSONObject(FileUtils.readAsset("settings.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("assets/settings.json is not valid", e);
        }
        BusinessRequest.setUrlConfig(settings);
        BusinessRequest.setChannel(settings.optString("channel"));
        if (!hostsMapped) {
            hostsMapped = true;
            mapHosts();
        }
    }

    /**
     * The upload and image hosts that the code names are reached through the host:port the settings give for them,
     * as an HTTP proxy (for HttpURLConnection, OkHttp and Picasso alike).
     */
    private static void mapHosts() {
        final ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String[] to = getInstance().getSettings().optJSONObject("hosts").optString(uri.getHost()).split(":");
                if (to.length == 2) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                            InetSocketAddress.createUnresolved(to[0], Integer.parseInt(to[1]))));
                }
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
    }

    /** The settings of assets/settings.json. */
    public JSONObject getSettings() {
        return settings;
    }

    /** The splash screen is up: the modules of assets/bundles are unpacked, then the app is ready. */
    public void onSplashStart() {
        ready = true;
        new InitUnpackResource(this).unpackAll("bundles/index.json", new UnpackCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(File file) {
                EventBus.getDefault().postSticky(new FoundationEvents(1));
            }

            @Override
            public void onError(CustomException e) {
                EventBus.getDefault().postSticky(new FoundationEvents(1));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** True until the main screen has been reached once. */
    public boolean isFirstLaunch() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(FIRST_LAUNCH_KEY, true);
    }

    /** The main screen is up: later launches skip the guide; the goods are loaded. */
    public void initialize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean(FIRST_LAUNCH_KEY, false).apply();
        GoodsManager.getInstance().loadGoods();
    }
}
