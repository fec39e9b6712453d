/*
 * Static helpers that read device identity: the Wi-Fi MAC address, by two separate routes, and the
 * build's manufacturer, model and OS release strings. Each method reads the system directly on
 * every call and keeps no state of its own.
 */
package com.melmenia.aextreme.afinal.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceUtils {

    /**
     * Blocks instantiation, so even a reflective constructor call fails with
     * UnsupportedOperationException.
     */
    private DeviceUtils() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /**
     * 通过WiFiManager获取
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
            if (macAddress != null) {
                // Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                macAddress = macAddress.replace(":", "");
            }
        }

        // Returns null when the manager has no connection info or the info reports no address.
        return macAddress;
    }

    /**
     * 通过网络接口取
     */
    public static String getMacAddress() {
        String macAddress = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        try {
            // Runs a shell process that prints the wlan0 sysfs address file; only the first line
            // of its output is read.
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);
            String str = input.readLine();
            if (str != null) {
                macAddress = str.replace(":", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the line reader and then its underlying reader, on both success and
            // IOException.
            FileUtils.closeIO(input, ir);
        }
        // Unlike the Context overload, this returns an empty string rather than null when the read
        // fails or yields no line.
        return macAddress == null ? "" : macAddress;
    }

    /**
     * 手机生产厂商/Manufacturer
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 手机型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // All whitespace is removed, not only the ends, so " A B C " becomes "ABC"; a null
            // model becomes "".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    /**
     * 手机系统的版本号
     */
    public static String getRelease() {
        return Build.VERSION.RELEASE;
    }

}
