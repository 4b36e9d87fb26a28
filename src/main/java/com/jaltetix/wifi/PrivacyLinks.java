/*
 * Holds the address of the privacy policy page as a constant.
 */
package com.jaltetix.wifi;

public class PrivacyLinks {

    public static final String privacyUrl = "http://static.wifiapp.example/app/wifihelper/agreement/privacy.html";

}
