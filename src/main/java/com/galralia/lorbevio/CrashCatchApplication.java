/*
 * Application subclass that, at process start, gets the CrashCatchHandler singleton and
 * initializes it with the application context and game id 2127.
 */
package com.galralia.lorbevio;

import android.app.Application;

import com.lorbevio.sdk.CrashCatchHandler;

public class CrashCatchApplication extends Application {

    private int gameId = 2127;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashCatchHandler crashCatchHandler = CrashCatchHandler.getInstance();
        crashCatchHandler.init(this.getApplicationContext(),this.gameId);
    }
}
