/*
 * A started service that marks the user offline when it is destroyed or when the app's task is
 * removed from recents. onStartCommand only logs and returns START_NOT_STICKY, so the system does
 * not recreate the service after killing it. onBind returns null, so it cannot be bound.
 */
package com.pelroria.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.pelroria.service.CommonService;

public class OnClearFromRecentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("--------", "ClearFromRecentService --- Service Started");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("-----ClearFromRecentSer", "Service Destroyed");
        CommonService commonService = new CommonService();
        commonService.makeUserOffline(getBaseContext());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("------ClearFromRecentSe", "END");
        CommonService commonService = new CommonService();
        commonService.makeUserOffline(getBaseContext());
        // stopSelf leads to onDestroy, which calls makeUserOffline a second time.
        stopSelf();
    }
}
