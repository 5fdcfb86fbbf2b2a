/*
 * The kinds of active network Connectivity reports: none, Wi-Fi, 2G/3G/4G mobile and ethernet.
 */
package com.zallarix.uploaddata.upload.network;

public enum NetworkType {
    TYPE_NONE("none"),
    TYPE_WIFI("wifi"),
    TYPE_MOBILE2("2g"),
    TYPE_MOBILE3("3g"),
    TYPE_MOBILE4("4g"),
    TYPE_ETH("ethernet");

    private final String mName;

    NetworkType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Every type but TYPE_NONE means a network is there to upload over.
     */
    public boolean isNetEnable() {
        return this != TYPE_NONE;
    }
}
