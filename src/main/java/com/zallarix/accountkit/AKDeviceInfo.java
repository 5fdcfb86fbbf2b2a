/*
 * Account-kit helper for the values the IM app hands back to CCEntryActivity: each one is
 * DES-encrypted hex text, decrypted here with Des.deCrypto and the IM app's key.
 */
package com.zallarix.accountkit;

import android.text.TextUtils;

import com.zallarix.uploaddata.upload.misc.cipher.Des;

public class AKDeviceInfo {

    /**
     * The IM app's DES key is not in the code: placeholder, the IM app encrypts with the same key.
     */
    private static final String DES_KEY = "DES_KEY_PLACEHOLDER";

    /**
     * Returns "" for a null or empty value and for one that does not decrypt.
     */
    public static String getDesDecString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return Des.deCrypto(value, DES_KEY);
        } catch (Exception e) {
            return "";
        }
    }
}
