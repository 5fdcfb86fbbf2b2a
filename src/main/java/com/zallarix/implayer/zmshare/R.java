package com.zallarix.implayer.zmshare;

public final class R {

    private R() {}
}
