package com.evlazo.android.fokusonlibrary.util;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/**
 * Static helpers for request URLs and the device's network address.
 */
public final class NetworkUtils {

    private static final String PARAM_CHARSET = "UTF-8";

    private NetworkUtils() {
    }

    /**
     * Volley sends request params only in the body of POST and PUT requests. For GET the params
     * are appended to the URL as a URL-encoded query, after "?" or, if the URL already has a
     * query, after "&". Other methods, and null or empty params, return the URL unchanged.
     *
     * @param url the request URL
     * @param method a com.android.volley.Request.Method value
     * @param params the params, may be null
     * @return the URL to request
     */
    public static String buildUrl(String url, int method, Map<String, String> params) {
        if (method != Request.Method.GET || params == null || params.isEmpty()) {
            return url;
        }

        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.append(separator)
                    .append(encode(param.getKey()))
                    .append('=')
                    .append(encode(param.getValue()));
            separator = '&';
        }
        return builder.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, PARAM_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first IPv4 address of the device's network interfaces that is not a loopback address.
     *
     * @return the address as text, or "" if there is none
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // Falls through to "".
        }
        return "";
    }
}
