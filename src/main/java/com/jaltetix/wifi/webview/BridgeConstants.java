/*
 * Shared protocol values for bridge replies to page scripts: the version string, status codes, and
 * the JSON key names every reply map uses.
 */
package com.jaltetix.wifi.webview;

public class BridgeConstants {
    public static final String VERSION = "1.0";

    public static final int STATUS_OK = 1;
    public static final int STATUS_FAIL = 0;
    /**
     * Sent when getInfo finds no value for the requested key.
     */
    public static final int STATUS_UNSUPPORTED = -1;

    public static final String KEY_STATUS = "status";
    public static final String KEY_MSG = "msg";
    public static final String KEY_KEY = "key";
    public static final String KEY_VALUE = "value";
    public static final String KEY_TYPE = "type";
}
