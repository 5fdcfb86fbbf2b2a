/*
 * Answer of the push server's /api/quitGroup (JSON): on success the group id, else the error.
 */
package com.zallarix.pushservice.sdk.global.apidata;

public class APIQuitGroupResponse {
    public boolean success;
    public String id;
    public String error;
}
