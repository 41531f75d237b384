/*
 * Keeps the application context in a static field from onCreate on, for code that has none, and
 * holds the sync service once binding connects. bingServices starts the bind and sends the
 * broadcast. Until onServiceConnected runs, and again after a disconnect, getSyncService returns
 * null, so callers must handle null.
 */
package com.miretor.callrecorder;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.miretor.callrecorder.ui.AutoSyncReceiver;
import com.miretor.callrecorder.ui.AutoSyncService;

/**
 * The application: keeps its context for code without one, and binds the sync service.
 */
public class CallRecorderApplication extends Application {

    /**
     * Null until onCreate runs; DataManager and PreferenceUtils read it through getAppContext, so
     * they get null if used before that.
     */
    private static Context appContext;
    private AutoSyncService syncService;

    private final ServiceConnection syncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be an AutoSyncService.SyncServiceBinder; any other binder type
            // throws ClassCastException here.
            syncService = ((AutoSyncService.SyncServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            syncService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The bound sync service, or null while none is bound. */
    public AutoSyncService getSyncService() {
        return syncService;
    }

    /**
     * Binds the sync service and sends the broadcast that makes AutoSyncReceiver sync.
     */
    public void bingServices() {
        bindService(new Intent(this, AutoSyncService.class), syncConnection, BIND_AUTO_CREATE);
        // Sent right after bindService, which connects asynchronously, so the receiver may run
        // before syncService is set.
        sendBroadcast(new Intent(this, AutoSyncReceiver.class));
    }
}
