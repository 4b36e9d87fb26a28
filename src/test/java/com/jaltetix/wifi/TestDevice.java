/*
 * Sets the emulated device's network state through Robolectric shadows for runs and tests.
 * connectWifi fills WifiManager with a connection and a scan list. It then calls setNetwork, as
 * connectMobile also does, so ConnectivityManager reports one connected network with internet
 * capability. disconnect clears that state. lastToast reads back the newest toast whichever way it
 * was built.
 */
package com.jaltetix.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Device state for runs and tests: the host's part, through Robolectric's shadows. */
public final class TestDevice {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestDevice() {
    }

    /** Wi-Fi connected to ssid at 127.0.0.1, with scanCount nearby networks (one of them hidden). */
    public static void connectWifi(Context context, String ssid, int scanCount) throws Exception {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Quoted the way the platform reports named SSIDs, so code that strips quotes sees the
        // plain name.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setRssi(-50);
        shadowOf(info).setLinkSpeed(72);
        // A loopback address serves as the device's IP.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        List<ScanResult> results = new ArrayList<>();
        // Runs up to scanCount inclusive, making scanCount + 1 results; the last one has an empty
        // SSID and is the hidden network.
        for (int i = 0; i <= scanCount; i++) {
            ScanResult result = new ScanResult();
            // Example with ssid QX-Home and scanCount 3: QX-Home, QX-Home-1, QX-Home-2 and an
            // empty name, at levels -40, -50, -60 and -70, and only the first is WPA2.
            result.SSID = i == scanCount ? "" : (i == 0 ? ssid : ssid + "-" + i);
            result.BSSID = "02:00:00:00:00:1" + i;
            result.capabilities = i == 0 ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
            result.level = -40 - 10 * i;
            result.frequency = 2412;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        // Connectivity is set after WifiManager so both report the same Wi-Fi link.
        setNetwork(context, ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Mobile data only. */
    public static void connectMobile(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        setNetwork(context, ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /** No network at all, Wi-Fi off. */
    public static void disconnect(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active info plus no networks makes connectivity checks see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).clearAllNetworks();
    }

    /** The text of the latest toast, plain or with the app's own view (view_toast's message). */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            // A toast with its own view has no plain text, so the message is read from that view's
            // message TextView.
            return ((android.widget.TextView) toast.getView().findViewById(com.jaltetix.wifi.R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void setNetwork(Context context, int type, int transport) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Attached to cm.getActiveNetwork(), so a lookup of the active network's capabilities
        // finds the transport and internet capability set here.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }
}
