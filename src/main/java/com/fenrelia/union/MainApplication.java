/*
 * Application that installs MultiDex and registers XQSDKPlatform with KYPlatform before forwarding
 * attachBaseContext and onCreate to it.
 */
package com.fenrelia.union;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.fenrelia.KYPlatform;

public class MainApplication extends Application {
    public void onCreate()
    {
        super.onCreate();
        KYPlatform.onApplicationCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

        // setPlatform runs before both forwarded calls.
        KYPlatform.setPlatform(new XQSDKPlatform());
        KYPlatform.attachBaseContext(base);
    }


}
