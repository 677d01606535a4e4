/*
 * Application subclass that turns on multidex loading and then starts the game center SDK when the
 * process starts.
 */
package com.pritatix.sdk;

import android.app.Application;
import android.support.multidex.MultiDex;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class PritatixApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //强制分包，初始化SDK
        MultiDex.install(this);
        // Runs after MultiDex.install so that SDK classes in secondary dex files can be loaded.
        Matrix.initInApplication(this);
    }
}
