/*
 * Reads this app's versionCode through PackageManager, giving 0 if its own package info can't be
 * found.
 */
package com.prinetro.fire233.privacy;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    public static long getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
