/*
 * Exercises HostManager, which reads the API host once from the qxwifi_config preference host and
 * keeps it in a static field. Each test clears that field by reflection so getHost reads the
 * preferences again, then restores the old value so other tests keep theirs.
 */
package com.jaltetix.wifi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltetix.wifi.TestQXApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Settings: the API host (preference `host`, cached by HostManager for the process). */
@RunWith(RobolectricTestRunner.class)
public class HostManagerTest {

    private Field cachedHost;
    private Object savedHost;
    private SharedPreferences prefs;

    @Before
    public void noHostLoadedYet() throws Exception {
        cachedHost = HostManager.class.getDeclaredField("host");
        cachedHost.setAccessible(true);
        savedHost = cachedHost.get(null);
        cachedHost.set(null, "");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("qxwifi_config", Context.MODE_PRIVATE);
    }

    @After
    public void restoreHost() throws Exception {
        cachedHost.set(null, savedHost);
    }

    @Test
    public void hostDefaultsWhenNoPreferenceAndFollowsItOtherwise() throws Exception {
        prefs.edit().remove("host").commit();
        // With no preference, getHost falls back to its built-in default host.
        assertEquals("http://api.example", HostManager.getInstance().getHost());

        // The cached value has to be cleared again; otherwise getHost would keep returning the
        // default it just loaded.
        cachedHost.set(null, "");
        prefs.edit().putString("host", "http://127.0.0.1:1").commit();
        assertEquals("http://127.0.0.1:1", HostManager.getInstance().getHost());
    }

    @Test
    public void updateHostStoresOnlyANewNonEmptyHost() {
        HostManager hosts = HostManager.getInstance();
        // A fresh read here yields TestQXApplication.server().url(), so the preferences already
        // hold that host when this test begins.
        assertEquals(TestQXApplication.server().url(), hosts.getHost());

        assertTrue(hosts.updateHost("http://127.0.0.1:2"));
        assertEquals("http://127.0.0.1:2", hosts.getHost());
        assertEquals("http://127.0.0.1:2", prefs.getString("host", null));

        // A host that differs only in letter case counts as unchanged, and an empty host is
        // refused. Both calls return false and leave the stored preference untouched.
        assertFalse(hosts.updateHost("HTTP://127.0.0.1:2"));
        assertFalse(hosts.updateHost(""));
        assertEquals("http://127.0.0.1:2", prefs.getString("host", null));
    }
}
