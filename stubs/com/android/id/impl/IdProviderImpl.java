/*
 * Stand-in for the framework class that a Xiaomi device holds (com.android.id.impl.IdProviderImpl),
 * which XiaomiClient looks up by reflection: getOAID answers the id of the device it runs on, its
 * Settings.Secure.ANDROID_ID (null when the device has none).
 */
package com.android.id.impl;

import android.content.Context;
import android.provider.Settings;

public class IdProviderImpl {
    public String getOAID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
