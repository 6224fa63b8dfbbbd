/*
 * Keeps the application context and an external-storage flag, and builds the game folder from them
 * on every call. A permission granted later therefore moves each path asked for afterwards.
 */
package com.prinetro.fire233.sdk.browser.cache;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * The folder where the game package is downloaded and unpacked: in the external files folder
 * once WRITE_EXTERNAL_STORAGE is granted, else in the internal one.
 */
public class GameCache {

    private static Context sContext;
    private static boolean sExternal;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        // Checked once here; only onRequestPermissionsResult changes it later.
        sExternal = sContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static File getCacheDir() {
        File root = sExternal ? sContext.getExternalFilesDir(null) : sContext.getFilesDir();
        File dir = new File(root, "game");
        // Created on each call, so callers can write into it at once.
        dir.mkdirs();
        return dir;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Only ever switches to external storage; a denial keeps the current choice.
                sExternal = true;
            }
        }
    }
}
