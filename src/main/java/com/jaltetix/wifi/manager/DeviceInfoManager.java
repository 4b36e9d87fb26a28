/*
 * Gathers a snapshot of hardware, network, SIM and location details into one reused SysInfo object
 * and can hand it out as Base64-encoded JSON. getSysInfo refreshes every field on each call by
 * running the lookup methods of this class, and getSysInfoJson returns "" until getSysInfo has run
 * at least once. Most lookups check the runtime permission first and turn a refusal or a thrown
 * exception into "", null or a default label, so one missing value does not abort the snapshot. A
 * per-install id is kept in a static cache, loaded from SpManager or generated on first use and
 * then persisted.
 */
package com.jaltetix.wifi.manager;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.bean.LocationEntity;
import com.jaltetix.wifi.log.CommonUtils;
import com.jaltetix.wifi.log.EncryptUtils;
import com.jaltetix.wifi.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoManager {
    private static final String TAG = "QXDeviceInfoManager";

    /**
     * Preference key under which initUuid persists the generated id, so the same id comes back
     * after a restart.
     */
    private static final String UUID_KEY = "qxuuid";

    /**
     * Created lazily by getInstance; the snapshot in sysInfo lives on this single instance.
     */
    private static DeviceInfoManager instance;

    /**
     * Static, so it is shared by all callers; an empty value means the id has not been loaded or
     * generated yet, and both getUuid and initUuid use that as their trigger.
     */
    private static String cachedUuid = "";

    /**
     * Stays null until the first getSysInfo call, which is why getSysInfoJson returns "" before
     * then.
     */
    private SysInfo sysInfo = null;

    /**
     * 使用android id作为唯一标识, 不可用时随机生成
     */
    private synchronized String generateOpenUdid(Context context) {
        // Read on each call; the result is only used when initUuid found no persisted id.
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // aid作为唯一标识, 某些手厂aid 不可用时
        if (aid == null || aid.equals("9774d56d682e549c") || aid.length() < 15) {
            // Fallback for a null, rejected or short id: 64 random bits written in base 16, which
            // gives at most 16 hex digits and fewer when the leading bits are zero.
            final SecureRandom random = new SecureRandom();
            aid = new BigInteger(64, random).toString(16);
        }
        Log.i(TAG, "generateOpenUDID() openUDID = " + aid);
        return aid;
    }

    /**
     * Lazy creation with no locking; later calls return the same object.
     */
    public static DeviceInfoManager getInstance() {
        if (instance == null) {
            instance = new DeviceInfoManager();
        }
        return instance;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "."
                + ((i >> 8) & 0xFF) + "."
                + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * 获取android id
     */
    public String getAndroidId(Context mContext) {
        // Returns "" only when the lookup throws; a null from the settings provider is passed
        // through unchanged.
        String aid = "";
        try {
            aid = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.error(TAG, "getAndroidID()," + e.toString());
        }
        return aid;
    }

    /**
     * 获取蓝牙mac
     */
    public String getBluetoothMac() {
        // Returns "" when the device has no Bluetooth adapter or the adapter reports no address;
        // otherwise the adapter's address string.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return "";
        }
        if (BluetoothAdapter.getDefaultAdapter().getAddress() == null) {
            return "";
        }
        return BluetoothAdapter.getDefaultAdapter().getAddress().toString();
    }

    /**
     * 获取系统build.prop文件的信息
     */
    public Map<String, String> getBuildInfo() {
        // Holds at most three keys; a key that is absent from the file is absent from the map, so
        // callers get null from get().
        Map<String, String> map = new HashMap<>();
        try {
            // Reads the whole file in 1024-byte chunks into one string before parsing; if opening
            // or reading throws, the catch below returns the empty map.
            FileInputStream fis = new FileInputStream(new File("/system/build.prop"));
            byte[] buffer = new byte[1024];
            String fileContent = "";
            int len;
            while ((len = fis.read(buffer)) != -1) {
                fileContent += new String(buffer, 0, len);
            }
            fis.close();

            if (fileContent != null && fileContent.length() > 0) {
                // One entry per line; comment lines such as "# ..." have a key that matches none
                // of the wanted names and are simply skipped.
                String[] strLineArr = fileContent.split("\n");
                for (int i = 0; i < strLineArr.length; i++) {
                    String line = strLineArr[i];
                    // Splits on every "=", so only the text between the first and second "=" is
                    // kept as the value; for "ro.product.model=Pixel 5" the key is
                    // "ro.product.model" and the value "Pixel 5".
                    String[] kv = line.split("=");

                    if (kv.length == 0) {
                        continue;
                    }

                    String key = kv[0].trim();
                    if (key.length() == 0) {
                        continue;
                    }

                    // A line with a key but nothing after "=" gives an empty value rather than
                    // being dropped.
                    String value = kv.length > 1 ? kv[1].trim() : "";

                    // Keys are matched without regard to case but stored under the fixed
                    // lower-case name, so getSysInfo can look them up with a constant.
                    if (key.equalsIgnoreCase("ro.product.device")) {
                        map.put("ro.product.device", value);
                    }
                    if (key.equalsIgnoreCase("ro.product.model")) {
                        map.put("ro.product.model", value);
                    }
                    if (key.equalsIgnoreCase("ro.product.name")) {
                        map.put("ro.product.name", value);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getBuildInfo()," + e.toString());
        }
        return map;
    }

    /**
     * 获取唯一标识uuid
     */
    public String getUuid() {
        // Uses the application context, so it works without a caller-supplied context; the first
        // call loads or creates the id and later calls return the cached value.
        if (TextUtils.isEmpty(cachedUuid)) {
            initUuid(QXApplication.getContext());
        }
        return cachedUuid;
    }

    /**
     * 获取imsi
     */
    public String getImsi(Context context) {
        // Returns "" without the phone-state grant; with it, the subscriber id may still be null,
        // which is passed through.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            // From Android 10 the IMSI is refused to ordinary apps even with READ_PHONE_STATE.
            return "";
        }
    }

    /**
     * 获取IMEI
     */
    public String getImei(Context mContext) {
        // Unlike getImsi, any exception is caught here and the method then returns null rather
        // than "".
        String imeiId = null;
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            imeiId = tm.getDeviceId();
        } catch (Exception e) {
            Logger.error(TAG, "getImeiId()," + e.toString());
        }
        return imeiId;
    }

    /**
     * 获取手机IP地址
     */
    public String getIpAddress(Context context) {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // No active network gives "", while a network with no usable address gives null at the
            // end of the method.
            if (mNetworkInfo == null) {
                return "";
            }
            // wifi
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                // If Wi-Fi is reported off, it is switched on before reading the connection info.
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
                // The Wi-Fi address is an int in low-byte-first order, decoded by intToIp.
                return intToIp(wifiManager.getConnectionInfo().getIpAddress());
                // gmobile
            } else {
                // For every other network type, returns the first non-loopback address that is 4
                // bytes long, which means IPv4, in the order the interfaces and their addresses
                // are enumerated.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                        .hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                            .hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Reached when no interface has a matching address or enumeration threw a SocketException.
        return null;
    }

    /**
     * 获取mac地址
     */
    public String getMacAddress(Context context) {
        // Stays "" when the manager or connection info is missing, and also when the lookup throws
        // before an address is assigned.
        String result = "";
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = (wifiManager == null) ? null : wifiManager
                    .getConnectionInfo();
            result = (wifiInfo != null) ? wifiInfo.getMacAddress() : "";
            if (TextUtils.isEmpty(result)) {
                return "";
            }
        } catch (Exception ex) {
            // The log names the context class, or says the context is null, to help trace which
            // caller failed.
            Logger.warn(TAG,
                    "getLocalMacAddress:[" + ((context != null) ? context.getClass().getName() + "]," : "context is null],")
                            + ex.toString());
        }
        return result;
    }

    /**
     * 获取运营商信息
     */
    public String getOperator(Context context) {
        // Every failure path, such as a missing grant, a refused read, an empty IMSI or an
        // unmatched prefix, returns the same unknown-carrier label.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "未知";
        }
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi;
        try {
            imsi = tm.getSubscriberId();
        } catch (SecurityException e) {
            return "未知";
        }
        String operator = "未知";
        if (TextUtils.isEmpty(imsi)) {
            return operator;
        }

        // The carrier is chosen by IMSI prefix: 46000 or 46002 via the helper below, then 46001
        // and 46003, each giving its own label; for example an IMSI starting with 46003 gives the
        // third label.
        if (isChinaMobile(imsi)) {
            operator = "中国移动";
        } else if (imsi.startsWith("46001")) {
            operator = "中国联通";
        } else if (imsi.startsWith("46003")) {
            operator = "中国电信";
        }
        return operator;
    }

    /**
     * 获取手机厂商
     */
    public String getManufacturer(Context mContext) {
        try {
            // The context is not used; the value comes from the build constants.
            return Build.MANUFACTURER;
        } catch (Exception e) {
            return "";
        }
    }

    public String getPhoneNumber(Context mContext) {
        TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Either the SMS grant or the phone-state grant is enough to attempt the read; a null
        // number becomes "".
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            try {
                return tManager.getLine1Number() != null ? tManager.getLine1Number() : "";
            } catch (SecurityException e) {
                // From Android 11 the number also needs READ_PHONE_NUMBERS.
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 获取设备id
     */
    public String getDeviceIdSafe(Context mContext) {
        // Same lookup as getImei, but the telephony service is fetched outside the try; without
        // the phone-state grant it returns "", which lets getSerialNo fall through to the android
        // id.
        String imeiId = null;
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            imeiId = tm.getDeviceId();
        } catch (Exception e) {
            Logger.error(TAG, "getShengbeiDeviceID()," + e.toString());
        }
        return imeiId;
    }

    /**
     * 获取SIM卡的序列号
     */
    public String getSimSerial(Context context) {
        // Returns "" without the phone-state grant; a null serial from the service is passed
        // through.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            return tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // From Android 10 the SIM serial is refused to ordinary apps even with READ_PHONE_STATE.
            return "";
        }
    }

    /**
     * 获取内存容量
     */
    public String getStorageVolume() {
        String size = "";
        try {
            // Measures the data partition, so the figure is that partition's total size, not free
            // space.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            // Bytes are turned into whole megabytes by integer division; for example 4096-byte
            // blocks times 2,000,000 blocks is 8,192,000,000 bytes, which gives 7812 and the text
            // "7812M".
            long totalSize = blockSize * blockCount / 1024 / 1024;
            size = String.valueOf(totalSize + "M");
        } catch (Exception e) {
            // On failure the method returns "".
            Logger.error(TAG, "getStorageVol()," + e.toString());
        }

        return size;
    }

    public String getSysInfoJson() {
        Logger.info(TAG, "mQXSysinfo = " + sysInfo);
        // Serializes the whole snapshot with Gson and Base64-encodes it; fields set to null, such
        // as a missing model or IP, are left out by a default Gson instance.
        return sysInfo == null ? "" : EncryptUtils.base64EncodeString(new Gson().toJson(sysInfo));
    }

    /**
     * 获取系统信息
     */
    public SysInfo getSysInfo() {
        Logger.info(TAG, "getSysInfo()");

        // The same object is reused and updated in place, so callers holding an earlier result see
        // later refreshes.
        if (sysInfo == null) {
            sysInfo = new SysInfo();
        }

        // Location fields are only overwritten when a location exists; otherwise the values from
        // an earlier call, or the defaults, remain.
        LocationEntity le = LocationManager.getInstance().getLocation();
        if (le != null) {
            sysInfo.setAdCode(le.getAdCode());
            sysInfo.setStreet(le.getStreet());
            sysInfo.setStreetNum(le.getStreetNum());
            sysInfo.setBuildingId(le.getBuildingId());
            sysInfo.setFloor(le.getFloor());
            sysInfo.setAddress(le.getAddress());
            sysInfo.setLatitude(le.getLatitude());
            sysInfo.setLongitude(le.getLongitude());
            sysInfo.setLocationTime(le.getLocationTime());
        }

        sysInfo.setPhoneMarker(getManufacturer(QXApplication.getContext()));
        sysInfo.setBrand(Build.BRAND);
        // Formatted as height then width, for example "2340*1080".
        sysInfo.setResolution(CommonUtils.getScreenHeight(QXApplication.getContext()) + "*" + CommonUtils.getScreenWidth(QXApplication.getContext()));

        try {
            // Hostname is the Bluetooth adapter name; any exception is ignored, leaving the
            // previous hostname in place.
            sysInfo.setHostname(BluetoothAdapter.getDefaultAdapter() != null ?
                    BluetoothAdapter.getDefaultAdapter().getName() : "");
        } catch (Exception ex) {

        }

        sysInfo.setOs("android");
        sysInfo.setOsVersion(getSysVersion(QXApplication.getContext()));
        sysInfo.setEmulator(isEmulator(QXApplication.getContext()));
        sysInfo.setRoot(isRootSystem());
        sysInfo.setImei(getImei(QXApplication.getContext()));
        sysInfo.setAid(getAndroidId(QXApplication.getContext()));
        sysInfo.setMac(getMacAddress(QXApplication.getContext()));
        sysInfo.setBlueMac(getBluetoothMac());
        sysInfo.setTotalStorage(getStorageVolume());
        sysInfo.setTotalMemory(getMemoryTotal(QXApplication.getContext()));
        sysInfo.setSerialNo(getSerialNo(QXApplication.getContext()));
        sysInfo.setIp(getIpAddress(QXApplication.getContext()));

        Map<String, String> buildMap = getBuildInfo();
        // Model comes from the build.prop map and is null when that key was not found or the file
        // could not be read.
        sysInfo.setModel(buildMap.get("ro.product.model"));

        sysInfo.setImsi(getImsi(QXApplication.getContext()));
        sysInfo.setOperator(getOperator(QXApplication.getContext()));
        sysInfo.setNetworkType(CommonUtils.getNetworkTypeName(QXApplication.getContext()));
        // An empty or null serial or phone number is stored as "", so these two fields never hold
        // null.
        sysInfo.setSimSerial(TextUtils.isEmpty(getSimSerial(QXApplication.getContext())) ? "" : getSimSerial(QXApplication.getContext()));
        sysInfo.setSimPhone(TextUtils.isEmpty(getPhoneNumber(QXApplication.getContext())) ? "" : getPhoneNumber(QXApplication.getContext()));

        // Returns the shared instance, not a copy.
        return sysInfo;
    }

    /**
     * 获取操作系统版本
     */
    public String getSysVersion(Context mContext) {
        String osversion = null;
        try {
            // The context is not used; the value is the release string from the build constants,
            // or null if reading it throws.
            osversion = Build.VERSION.RELEASE;
        } catch (Exception e) {
            Logger.error(TAG, "getSysVersion()," + e.toString());
        }

        return osversion;
    }

    /**
     * 获取系统总内存
     */
    public String getMemoryTotal(Context context) {
        String path = "/proc/meminfo";
        long memory = 0l;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(path);
            br = new BufferedReader(fr, 8192);
            String[] tokens;
            // Only the first line of the meminfo file is read, which the code expects to hold the
            // total as its second whitespace-separated token.
            String line = br.readLine();
            // For example "MemTotal:  3882048 kB" splits into "MemTotal:", "3882048", "kB", and
            // 3882048 / 1024 gives 3791.
            tokens = line.split("\\s+");
            for (String token : tokens) {
                // Each token is logged with the whole first line used as the log tag.
                Log.i(line, token + "\t");
            }
            // 获得系统总内存，单位是KB，除以1024转换为MB
            memory = Long.valueOf(tokens[1]).longValue() / 1024;
        } catch (Exception e) {
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }

        // Any failure while reading or parsing leaves memory at 0, so the result is then "0M".
        return String.valueOf(memory + "M");
    }

    /**
     * 获取序列号
     */
    public String getSerialNo(Context mContext) {
        // Fallback order is Build.SERIAL (skipped when empty or the "unknown" placeholder that
        // Android 8 and later report), then the device id, then the android id. The failure
        // text is returned only when the last lookup gives null; an empty android id is returned
        // as "".
        String serialNo = android.os.Build.SERIAL;
        // Example: when the build serial is "unknown" and the phone-state grant is missing,
        // getDeviceIdSafe returns "" and the android id is used instead.
        if (serialNo == null || serialNo.length() == 0 || Build.UNKNOWN.equals(serialNo)) {
            serialNo = getDeviceIdSafe(mContext);
            if (serialNo == null || serialNo.length() == 0) {
                serialNo = getAndroidId(mContext);
            }
        }
        return serialNo == null ? "get seral fail" : serialNo;
    }

    /**
     * 初始化uuid
     */
    public void initUuid(Context context) {
        // Loads the persisted id only when nothing is cached in memory yet.
        if (TextUtils.isEmpty(cachedUuid)) {
            cachedUuid = SpManager.getInstance().getString(UUID_KEY, "");
        }
        // Still empty means nothing was persisted either, so a new id is made and stored right
        // away, which lets later launches reuse it.
        if (TextUtils.isEmpty(cachedUuid)) {
            cachedUuid = generateOpenUdid(context);
            SpManager.getInstance().putString(UUID_KEY, cachedUuid);
        }
    }

    /**
     * 是否为中国移动
     */
    public boolean isChinaMobile(String imsi) {
        // Null or empty input gives false; otherwise true only for the two listed prefixes.
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否在模拟器环境
     */
    public boolean isEmulator(Context mContext) {
        boolean b = false;
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state grant the check stops early and reports false, even on a
            // device whose model name would match below.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return b;
            }

            String imei = tm.getDeviceId();
            // A fixed device-id string is taken as a positive result before the model names are
            // checked.
            if (imei != null && imei.equals("000000000000000")) {
                return true;
            }
            // Otherwise the result depends only on the build model being exactly one of the two
            // listed names.
            return (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"));
        } catch (Exception e) {
        }

        return b;
    }

    /**
     * 判断系统是否ROOT过
     */
    public boolean isRootSystem() {
        boolean isRoot = false;
        // Reports true as soon as an "su" file exists in any of these five directories; the loop
        // stops at the first hit.
        String[] locations = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (String location : locations) {
                File file = new File(location + "su");
                if (file.exists()) {
                    isRoot = true;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "isRootSystem()," + e.toString());
        }

        return isRoot;
    }

    /**
     * 系统信息
     */
    public class SysInfo {
        /**
         * Every field starts with a default, so parts that a refresh skips, such as location when
         * none is available, keep "" or 0 in the output.
         */
        private String adCode = "";
        private String street = "";
        private String streetNum = "";
        private String buildingId = "";
        private String floor = "";
        private String address = "";
        private double latitude = 0;
        private double longitude = 0;
        private long locationTime = 0;

        private String phoneMarker = "";
        private String brand = "";
        private String model = "";
        private String resolution = "";
        private String hostname = "";
        private String os = "android";
        private String osVersion = "";
        private boolean emulator = false;
        private boolean root = false;

        private String imei = "";
        private String aid = "";
        private String mac = "";
        private String blueMac = "";
        private String totalStorage = "";
        private String totalMemory = "";
        private String serialNo = "";
        private String ip = "";
        private String imsi = "";
        private String operator = "";
        private String networkType = "";
        private String simSerial = "";
        private String simPhone = "";

        /**
         * Private, so only the enclosing manager creates the instance, through getSysInfo.
         */
        private SysInfo() {
        }

        public String getStreetNum() {
            return streetNum;
        }

        public String getTotalMemory() {
            return totalMemory;
        }

        public String getTotalStorage() {
            return totalStorage;
        }

        public boolean isEmulator() {
            return emulator;
        }

        public boolean isRoot() {
            return root;
        }

        public void setAdCode(String adCode) {
            this.adCode = adCode;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public void setBlueMac(String blueMac) {
            this.blueMac = blueMac;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setBuildingId(String buildingId) {
            this.buildingId = buildingId;
        }

        public void setEmulator(boolean emulator) {
            this.emulator = emulator;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setLocationTime(long locationTime) {
            this.locationTime = locationTime;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public String getAdCode() {
            return adCode;
        }

        public void setPhoneMarker(String phoneMarker) {
            this.phoneMarker = phoneMarker;
        }

        public String getAddress() {
            return address;
        }

        public void setResolution(String resolution) {
            this.resolution = resolution;
        }

        public String getAid() {
            return aid;
        }

        public void setRoot(boolean root) {
            this.root = root;
        }

        public String getBlueMac() {
            return blueMac;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getBrand() {
            return brand;
        }

        public void setSimPhone(String simPhone) {
            this.simPhone = simPhone;
        }

        public String getBuildingId() {
            return buildingId;
        }

        public void setSimSerial(String simSerial) {
            this.simSerial = simSerial;
        }

        public String getFloor() {
            return floor;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getHostname() {
            return hostname;
        }

        public void setStreetNum(String streetNum) {
            this.streetNum = streetNum;
        }

        public String getImei() {
            return imei;
        }

        public void setTotalMemory(String totalMemory) {
            this.totalMemory = totalMemory;
        }

        public String getImsi() {
            return imsi;
        }

        public void setTotalStorage(String totalStorage) {
            this.totalStorage = totalStorage;
        }

        public String getIp() {
            return ip;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public long getLocationTime() {
            return locationTime;
        }

        public String getMac() {
            return mac;
        }

        public String getModel() {
            return model;
        }

        public String getNetworkType() {
            return networkType;
        }

        public String getOperator() {
            return operator;
        }

        public String getOs() {
            return os;
        }

        public String getOsVersion() {
            return osVersion;
        }

        @Override
        public String toString() {
            // Labels some fields with short names such as addr, lat and lng, which differ from the
            // field names Gson uses in getSysInfoJson.
            return "QXSysInfo{" +
                    "adCode='" + adCode + '\'' +
                    ", street='" + street + '\'' +
                    ", streetNum='" + streetNum + '\'' +
                    ", buildingId='" + buildingId + '\'' +
                    ", floor='" + floor + '\'' +
                    ", addr='" + address + '\'' +
                    ", lat=" + latitude +
                    ", lng=" + longitude +
                    ", locTime=" + locationTime +
                    ", phoneMarker='" + phoneMarker + '\'' +
                    ", brand='" + brand + '\'' +
                    ", model='" + model + '\'' +
                    ", resolution='" + resolution + '\'' +
                    ", hostname='" + hostname + '\'' +
                    ", os='" + os + '\'' +
                    ", osversion='" + osVersion + '\'' +
                    ", isEmulator=" + emulator +
                    ", isRoot=" + root +
                    ", imei='" + imei + '\'' +
                    ", aid='" + aid + '\'' +
                    ", mac='" + mac + '\'' +
                    ", blueMac='" + blueMac + '\'' +
                    ", totalStorage='" + totalStorage + '\'' +
                    ", totalMemory='" + totalMemory + '\'' +
                    ", serialNo='" + serialNo + '\'' +
                    ", ip='" + ip + '\'' +
                    ", imsi='" + imsi + '\'' +
                    ", operator='" + operator + '\'' +
                    ", networkType='" + networkType + '\'' +
                    ", simSerial='" + simSerial + '\'' +
                    ", simPhone='" + simPhone + '\'' +
                    '}';
        }

        public String getPhoneMarker() {
            return phoneMarker;
        }

        public String getResolution() {
            return resolution;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public String getSimPhone() {
            return simPhone;
        }

        public String getSimSerial() {
            return simSerial;
        }

        public String getStreet() {
            return street;
        }
    }
}
