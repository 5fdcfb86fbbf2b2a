/*
 * Resolves the host of a URL before the push service connects, so that the connection goes to
 * an address (IPv4 or IPv6) rather than a name. The rest of the URL (scheme, port, path, query)
 * stays as it is.
 */
package com.zallarix.androiddns;

import android.content.Context;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

public class ZallarixDNSClient {

    public ZallarixDNSClient(ZallarixDNSOptions options, Context context) {
    }

    public String resolveURLString(String url) throws IOException {
        String host;
        try {
            host = new URI(url).getHost();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        if (host == null) {
            throw new IOException("no host in " + url);
        }
        InetAddress address = InetAddress.getByName(host);
        String resolved = address instanceof Inet6Address
                ? "[" + address.getHostAddress() + "]" : address.getHostAddress();
        int start = url.indexOf(host, url.indexOf("://") + 3);
        return url.substring(0, start) + resolved + url.substring(start + host.length());
    }
}
