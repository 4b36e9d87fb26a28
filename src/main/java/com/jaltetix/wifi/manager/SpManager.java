/*
 * Stores app settings in the private SharedPreferences file qxwifi_config through a lazily created
 * singleton with typed get and put methods. Key constants are marked with ClearOnLogoutField, and
 * reflection over this class's declared fields turns them into two things. One is a cached
 * key-to-type map that every get and put consults to log type mismatches; the other is the list of
 * keys onLogout removes. Every write opens its own editor and commits synchronously, so a put
 * returns only after the file is written. Null or empty keys never reach the preferences file.
 */
package com.jaltetix.wifi.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.annotation.ClearOnLogoutField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpManager {

    /**
     * The annotation's value is the type stored under this key, and checkValueType compares it
     * with the accessor used; for example, getBoolean(hostKey, false) logs an error because host
     * is declared as String.
     */
    @ClearOnLogoutField(String.class)
    public static final String hostKey = "host";
    @ClearOnLogoutField(String.class)
    public static final String gtClientIdKey = "gtClientId";
    @ClearOnLogoutField(Boolean.class)
    public static final String hasShowGuideKey = "hasShowGuide";
    @ClearOnLogoutField(Boolean.class)
    public static final String userProtocolDialogShowKey = "key_app_user_protocol_dialog_show";
    @ClearOnLogoutField(String.class)
    public static final String speedTestHostKey = "speedTestHost";
    private static final String TAG = "QXSPManager";
    private static final String CONFIG_FILE_NAME = "qxwifi_config";
    private static SpManager instance;
    /**
     * ConfigKey -> ValueType
     */
    private static Map<String, Class> configKeyTypes;

    /**
     * Diagnostic only: it logs and never blocks the read or write that follows. A key not declared
     * here is logged at info level, and a declared key used with another type is logged as an
     * error.
     */
    private void checkValueType(String configKey, Class valueClass) {
        Class valueClassExist = getConfigKeyTypes().get(configKey);
        if (valueClassExist == null) {
            Logger.i(TAG, "this key is not in QXSPManager, key = " + configKey);
        } else if (valueClassExist != valueClass) {
            Logger.e(TAG, "QXSPManager.checkValueType(key, valueType)," +
                    "valueType is error, Key = " + configKey + ", valueType = " + valueClass.getSimpleName() + ".");
        }
    }

    private void clear() {
        Logger.i(TAG, "clear() ");
        removeConfig();
    }

    /**
     * 加载ConfigKey及对应ValueType
     */
    private Map<String, Class> getConfigKeyTypes() {
        Logger.i(TAG, "getAllFiledValueAndType() mMapConfigKeyType = " +
                (configKeyTypes == null ? "" : configKeyTypes.toString()));

        // The cache is returned as soon as it holds entries; an empty map, for example when no
        // field could be read, is rebuilt on the next call.
        if (configKeyTypes != null && configKeyTypes.size() > 0) {
            return configKeyTypes;
        }

        if (configKeyTypes == null) {
            configKeyTypes = new HashMap<>();
        }
        configKeyTypes.clear();

        // Only String-typed fields that carry ClearOnLogoutField count, so TAG and
        // CONFIG_FILE_NAME are skipped. Each constant's value becomes the map key and the
        // annotation's value becomes its type.
        Field[] fields = SpManager.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            ClearOnLogoutField annotation = field.getAnnotation(ClearOnLogoutField.class);
            if (annotation == null) {
                continue;
            }
            if (field.getType() == String.class) {
                try {
                    // The fields are static, so the argument passed to get is ignored and the
                    // constant's own value is read; an access failure only leaves that key out of
                    // the map.
                    String key = String.valueOf(field.get(String.class));
                    configKeyTypes.put(key, annotation.value());
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, "e = " + e);
                }
            }
        }

        return configKeyTypes;
    }

    /**
     * 获取退出登陆时被清除的key
     */
    private ArrayList<String> getClearOnLogoutKeys() {
        ArrayList<String> list = new ArrayList<>();
        // Same scan as getConfigKeyTypes, filtered by isClearOnLogout and not cached, so every
        // onLogout call repeats the reflection.
        Field[] fields = SpManager.class.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            ClearOnLogoutField annotation = field.getAnnotation(ClearOnLogoutField.class);
            if (annotation == null) {
                continue;
            }
            if (field.getType() == String.class) {
                boolean clearOnLogout = annotation.isClearOnLogout();
                if (clearOnLogout) {
                    try {
                        String key = String.valueOf(field.get(String.class));
                        list.add(key);
                    } catch (IllegalAccessException e) {
                        Logger.e(TAG, "e = " + e);
                    }
                }
            }
        }
        return list;
    }

    public static SpManager getInstance() {
        // Created lazily on the first call and then kept for the life of the process.
        if (instance == null) {
            instance = new SpManager();
        }
        return instance;
    }

    private void removeConfig(String... keys) {
        Logger.i(TAG, "removeConfig() " + keys);

        if (keys == null || keys.length <= 0) {
            Logger.w(TAG, "removeConfig() failed,key is null. ");
            return;
        }

        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        // Empty keys are skipped, and all removals share one editor and one synchronous commit.
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (!TextUtils.isEmpty(key)) {
                edit.remove(key);
            }
        }
        edit.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        // A null or empty key returns defValue without opening the file or checking its type.
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }

        // The type check only logs. If the stored value has another type,
        // SharedPreferences.getBoolean itself throws ClassCastException.
        checkValueType(key, Boolean.class);
        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return shared.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        // Same flow as getBoolean, checked against Integer; a value written with putLong cannot be
        // read back through getInt.
        checkValueType(key, Integer.class);
        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return shared.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        // Same flow as getBoolean, checked against Long.
        checkValueType(key, Long.class);
        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return shared.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        // Same flow as getBoolean, checked against String; defValue is also returned when the key
        // is absent.
        checkValueType(key, String.class);
        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return shared.getString(key, defValue);
    }

    /**
     * 同步提交
     *
     * @param context
     */
    public void commit(Context context) {
        // Commits an editor that has no pending edits, using the given context rather than
        // QXApplication.
        SharedPreferences shared = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.commit();
    }

    public void onLogout() {
        // Collected fresh by reflection on each call; only keys whose annotation has
        // isClearOnLogout set are included.
        ArrayList<String> list = getClearOnLogoutKeys();
        Logger.i(TAG, "onLogout() list = " + (list == null ? "" : list.toString()));

        // With no annotated keys the preferences file is not opened at all.
        if (list == null || list.size() < 1) {
            return;
        }
        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        for (String key : list) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            Logger.i(TAG, "onLogout() key = " + key);
            edit.remove(key);
        }
        // One synchronous commit removes all collected keys together.
        edit.commit();
    }

    public void putBoolean(String key, boolean value) {
        // An empty key is dropped silently: nothing is written and nothing is logged.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        checkValueType(key, Boolean.class);
        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putBoolean(key, value);
        // commit blocks until the write finishes, and its boolean result is discarded.
        edit.commit();
    }

    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Same flow as putBoolean, checked against Integer.
        checkValueType(key, Integer.class);
        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public void putLong(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Same flow as putBoolean, checked against Long.
        checkValueType(key, Long.class);
        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public void putString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Same flow as putBoolean, checked against String.
        checkValueType(key, String.class);
        SharedPreferences shared = QXApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString(key, value);
        edit.commit();
    }

}
