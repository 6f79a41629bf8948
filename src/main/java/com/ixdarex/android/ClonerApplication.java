/*
 * Process-wide setup: stores the instance for the static getApp accessor, sets SLog's directory to
 * files/log, initialises the Once and toast helpers, then starts the virtual-space engine.
 */
package com.ixdarex.android;

import android.app.Application;

import com.elrozo.virtual.client.core.VirtualCore;
import com.ixdarex.android.util.SLog;
import com.jayfeng.lesscode.core.ToastLess;

import java.io.File;

import jonathanfinerty.once.Once;

public class ClonerApplication extends Application {
    private static ClonerApplication app;

    public static ClonerApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        SLog.logDir = new File(getFilesDir(), "log").getPath();
        Once.initialise(this);
        ToastLess.init(this);
        VirtualCore.get().startup(this);
    }
}
