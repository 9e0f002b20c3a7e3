/*
 * Application subclass whose onCreate only runs the platform's default setup.
 */
package com.velvitix.starcatbook;

import android.app.Application;

public class BookApplication extends Application {
	@Override
    public void onCreate() {
        super.onCreate();
    }
}
