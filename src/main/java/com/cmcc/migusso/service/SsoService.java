package com.cmcc.migusso.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.auth.AppConfig;
import app.auth.BusinessThread;
import app.auth.SsoServiceBinder;
import app.auth.SsoTask;

/**
 * The SSO service MiguAuthClient binds in the app's own package. Requests arriving through
 * SsoServiceBinder are queued on one BusinessThread, which runs them one by one.
 */
public class SsoService extends Service {
    private SsoTask requestHandler;
    private SsoServiceBinder binder;

    public static SsoTask getRequestHandler(SsoService service) {
        return service.requestHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.load(this);
        binder = new SsoServiceBinder(this);
        requestHandler = new BusinessThread();
        requestHandler.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (requestHandler != null) {
            requestHandler.stopRunning();
        }
        super.onDestroy();
    }
}
