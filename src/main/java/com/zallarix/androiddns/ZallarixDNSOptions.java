/*
 * Options of ZallarixDNSClient. The push service uses the defaults: the system resolver.
 */
package com.zallarix.androiddns;

public class ZallarixDNSOptions {
}
