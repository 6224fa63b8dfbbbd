/*
 * Stores and reads values in one private preferences file, choosing Boolean or long storage from
 * the runtime class of the value or the default.
 */
package com.prinetro.fire233.privacy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, typed by the value: Boolean, else Long.
 */
public class SPUtil {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any value that is not a Boolean is cast to Long, so an Integer throws
            // ClassCastException; pass 1L, not 1.
            editor.putLong(key, (Long) value);
        }
        // commit writes before returning, so a get right after sees the value.
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return preferences(context).getBoolean(key, (Boolean) defaultValue);
        }
        return preferences(context).getLong(key, (Long) defaultValue);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
