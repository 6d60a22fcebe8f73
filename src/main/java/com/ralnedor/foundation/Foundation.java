package com.ralnedor.foundation;

import android.app.Application;
import android.content.Context;

/**
 * Holds the process's Application for the foundation layer; the app sets it when it starts.
 */
public class Foundation {

    private static final Foundation instance = new Foundation();

    private Application application;

    public static Foundation getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application == null ? null : application.getApplicationContext();
    }
}
