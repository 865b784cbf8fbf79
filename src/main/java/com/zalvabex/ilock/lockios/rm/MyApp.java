/*
 * Application entry point that adds nothing to MultiDexApplication's own startup.
 */
package com.zalvabex.ilock.lockios.rm;

import androidx.multidex.MultiDexApplication;

public class MyApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
