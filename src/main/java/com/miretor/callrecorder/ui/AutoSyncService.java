/*
 * A bindable service whose binder hands bound clients the running AutoSyncService instance so they
 * can call it directly.
 */
package com.miretor.callrecorder.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AutoSyncService extends Service {

    /**
     * An inner class, so getService can return the enclosing service.
     */
    public class SyncServiceBinder extends Binder {
        public AutoSyncService getService(){
            return AutoSyncService.this;
        }
    }

    /**
     * Binding clients receive a SyncServiceBinder that hands them this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new SyncServiceBinder();
    }
}
