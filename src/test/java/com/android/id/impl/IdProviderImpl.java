package com.android.id.impl;

import android.content.Context;

/** The framework class a Xiaomi device holds, as XiaomiClient looks it up (test double). */
public class IdProviderImpl {
    public String getOAID(Context context) {
        return "mi-" + context.getPackageName();
    }
}
