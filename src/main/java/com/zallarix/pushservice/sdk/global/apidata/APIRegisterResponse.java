/*
 * Answer of the push server's /api/register (JSON): the device id, its AES key (Base64) and the
 * groups the device belongs to, each with its own key.
 */
package com.zallarix.pushservice.sdk.global.apidata;

import com.zallarix.pushservice.sdk.shared.data.GroupInfo;

public class APIRegisterResponse {
    public String deviceId;
    public String encryptionKey;
    public GroupInfo[] groups;
}
