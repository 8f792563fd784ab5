package com.example.administrator.jtxcapp.helper;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 本机的 IPv4 地址（微信下单需要）
 */
public class NetworkHelper {

    public static String getLocalIpAddress(Context context) {
        try {
            // getNetworkInterfaces can return null when there are no interfaces. Collections.list
            // then throws NullPointerException, which the catch below handles.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
