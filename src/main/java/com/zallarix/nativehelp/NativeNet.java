/*
 * Network queries behind NativeHelp: the kind of the active connection, this device's IPv4
 * address and its hardware (MAC) address. Addresses come from the network interfaces; each
 * query gives "" when there is nothing to report.
 */
package com.zallarix.nativehelp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stateless static helpers: each call reads the current system state afresh, so two calls can give
 * different answers if the network changes in between.
 */
public class NativeNet
{
    // 网络类型：NONE 未连接，WIFI 等连接类型名，移动网络为 2G/3G/4G/5G
    public static String getNetType(Context context) {
        // A missing connectivity service gives a null info, so the method reports NONE rather than
        // failing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Connected types other than Wi-Fi and mobile, such as ethernet, are reported by the
        // platform's own type name, not one of the labels below.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        // Mobile subtypes are grouped by generation; for example HSPA lands in 3G, LTE in 4G and
        // NR in 5G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Subtypes not listed above, including unknown ones, give the platform's subtype name,
            // which need not match any of the generation labels.
            default:
                return info.getSubtypeName();
        }
    }

    // 第一个非回环的IPv4地址
    public static String getIPAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system enumerates them,
            // so the first non-loopback IPv4 match depends on that order, not on which interface
            // carries traffic; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while enumerating is logged and the method falls through to the empty
            // string.
            e.printStackTrace();
        }
        return "";
    }

    // wlan0 的硬件地址，没有 wlan0 时取第一个有硬件地址的网卡
    public static String getMacAddress() {
        String mac = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hardware = ni.getHardwareAddress();
                // Loopback interfaces and interfaces without a hardware address are skipped
                // entirely, so they can never become the fallback.
                if (ni.isLoopback() || hardware == null || hardware.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : hardware) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two uppercase hex digits, joined by colons; for example,
                    // the bytes 0x0A and 0xFF give "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                // wlan0 wins as soon as it is reached, even after other interfaces; until then,
                // the first interface formatted is kept in mac as the fallback.
                if ("wlan0".equals(ni.getName())) {
                    return sb.toString();
                }
                if (mac.isEmpty()) {
                    mac = sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty when no interface qualified; if enumeration fails after a fallback was stored,
        // that fallback is still returned.
        return mac;
    }
}
