/*
 * At application start, stores the installed package's version name in the shared
 * DisplayConfig.appVersion, and stores "debug" instead when the package manager cannot find that
 * package.
 */
package com.dorvizo;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorvizo.core.DisplayConfig;

public class DorviZo extends Application {
	@Override
    public void onCreate() {
        super.onCreate();
    	
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.dorvizo", 0);
            DisplayConfig.appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DisplayConfig.appVersion = "debug";
        }
    }
}
