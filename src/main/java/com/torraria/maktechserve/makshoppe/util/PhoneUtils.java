package com.torraria.maktechserve.makshoppe.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** Values the device keeps for the app, such as the notification token and its refresh flag. */
public final class PhoneUtils {
    public static String getPreference(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
