package com.evlazo.android.fokusonlibrary.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.model.Setting;

import java.util.Random;

public class ApplicationService extends BaseService {

    private final static String TAG = ApplicationService.class.getSimpleName();

    private Context mContext;


    public ApplicationService(Context context) {
        mContext = context;
    }


    /**
     * Returns the mac address stored in the settings. If none is stored yet, it is read
     * from the wifi hardware (or a random one is generated) and then stored in the settings.
     */
    @Deprecated
    public String getDeviceMacAddress() {

        SettingController settingController = SettingController.getInstance(mContext);

        // Fetch setting
        Setting setting = settingController.getSetting();

        // Try to fetch mac address from settings
        String macAddress = setting.getMacAddress();

        // Only a null stored value triggers the lookup. Once stored, the same address is returned
        // on every later call, even a randomly generated one.
        if (macAddress == null) {
            macAddress = getDeviceMacAddress(mContext);

            // Store mac address in settings
            setting.setMacAddress(macAddress);
            settingController.update(setting);
        }

        return macAddress;
    }

    /**
     * A null or empty wifi address and any exception both fall back to a random address, so this
     * never returns null.
     */
    @Deprecated
    private String getDeviceMacAddress(Context context) {
        String macAddress;

        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            macAddress = wifiInf.getMacAddress();

            if (macAddress == null || "".equalsIgnoreCase(macAddress)) {
                macAddress = generateRandomMacAddress();
            }
        } catch (Exception e) {
            // This could happen if no hardware is available for a mac address.

            Log.e(TAG, "Could not fetch mac address. Generating a random one...", e);

            macAddress = generateRandomMacAddress();
        }

        return macAddress;
    }


    /**
     * Six random bytes become six lowercase hex pairs joined by colons, such as 3a:0f:91:c4:7e:22.
     * That is 17 characters, within the builder capacity of 18.
     */
    @Deprecated
    private String generateRandomMacAddress() {
        Random rand = new java.util.Random();
        byte[] macAddr = new byte[6];
        rand.nextBytes(macAddr);

        macAddr[0] = (byte) (macAddr[0] & (byte) 254);  // clear the lowest bit of the first byte to make it unicast

        StringBuilder sb = new StringBuilder(18);

        for (byte b : macAddr) {

            if (sb.length() > 0)
                sb.append(":");

            // Negative bytes are formatted as their unsigned value, so every pair is exactly two
            // digits.
            sb.append(String.format("%02x", b));
        }

        return sb.toString();
    }

}
