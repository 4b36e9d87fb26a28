/*
 * Exercises DeviceInfoManager's two outputs: a uuid kept in the qxwifi_config preferences under
 * qxuuid, and a Base64 JSON of collected system information. Before each test, the static
 * cachedUuid is saved and cleared by reflection, so getUuid behaves as on a fresh start; after the
 * test, the saved value is put back. The system-info tests use new instances, so their JSON starts
 * out empty.
 */
package com.jaltetix.wifi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Device info: the kept uuid and the Base64 JSON of the system info (x-did and x-info headers). */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoManagerTest {

    private Field cachedUuid;
    private Object savedUuid;
    private SharedPreferences prefs;

    @Before
    public void newProcess() throws Exception {
        cachedUuid = DeviceInfoManager.class.getDeclaredField("cachedUuid");
        cachedUuid.setAccessible(true);
        // The previous value is kept so that later tests in the same process see it again once
        // restoreUuid runs.
        savedUuid = cachedUuid.get(null);
        cachedUuid.set(null, "");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("qxwifi_config", Context.MODE_PRIVATE);
    }

    @After
    public void restoreUuid() throws Exception {
        cachedUuid.set(null, savedUuid);
    }

    @Test
    public void uuidIsCreatedOnceStoredAndKeptAcrossStarts() throws Exception {
        // With no stored uuid, the first getUuid creates one, writes it to the preferences, and
        // returns that same value on later calls.
        prefs.edit().remove("qxuuid").commit();
        String uuid = DeviceInfoManager.getInstance().getUuid();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, prefs.getString("qxuuid", null));
        assertEquals(uuid, DeviceInfoManager.getInstance().getUuid());

        // Clearing the cache and seeding the preference shows that initUuid takes the stored value
        // rather than creating a new one.
        cachedUuid.set(null, "");
        prefs.edit().putString("qxuuid", "stored-uuid").commit();
        DeviceInfoManager.getInstance().initUuid(RuntimeEnvironment.getApplication());
        assertEquals("stored-uuid", DeviceInfoManager.getInstance().getUuid());
    }

    @Test
    public void sysInfoJsonIsEmptyUntilCollectedThenBase64Json() {
        DeviceInfoManager fresh = new DeviceInfoManager();
        // Before getSysInfo runs, the JSON string is empty rather than null.
        assertEquals("", fresh.getSysInfoJson());

        fresh.getSysInfo();
        // The value is Base64 without line breaks over JSON text. The resolution field is two
        // integers joined by an asterisk.
        JsonObject json = JsonParser.parseString(new String(Base64.decode(fresh.getSysInfoJson(), Base64.NO_WRAP))).getAsJsonObject();
        assertEquals("android", json.get("os").getAsString());
        assertTrue(json.get("resolution").getAsString().matches("\\d+\\*\\d+"));
    }

    /** Android 10 and later: READ_PHONE_STATE granted, yet the IMSI, SIM serial and number are refused. */
    @Test
    public void sysInfoIsCollectedWhenThePhoneIdsAreRefused() {
        // The permission check passes, but the telephony shadow then refuses the identifier reads.
        // Collection must still succeed: each identifier falls back to empty text, and the
        // operator gets its fixed label for unknown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        DeviceInfoManager.SysInfo info = new DeviceInfoManager().getSysInfo();
        assertEquals("", info.getImsi());
        assertEquals("未知", info.getOperator());
        assertEquals("", info.getSimSerial());
        assertEquals("", info.getSimPhone());
    }
}
