package com.zallarix.implayer.zmshare;

public class ZmShareConfig {

    public static final int SDK_VERSION = 0x01;

}
