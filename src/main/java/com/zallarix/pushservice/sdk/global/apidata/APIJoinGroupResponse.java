/*
 * Answer of the push server's /api/joinGroup (JSON): on success the group id and its AES key
 * (Base64), else the error.
 */
package com.zallarix.pushservice.sdk.global.apidata;

public class APIJoinGroupResponse {
    public boolean success;
    public String id;
    public String encryptionKey;
    public String error;
}
