/*
 * Drives the test page from end to end. It opens the page with the intent that the about page's
 * long press starts, checks the host field and its two preset boxes, and shows that an empty host
 * is rejected. It then saves a new host and runs out the restart delay. A SecurityManager catches
 * the System.exit that the restart raises, so the test JVM keeps running. The finally block
 * removes the manager and sets the host back to the mock server's URL, so later tests in the same
 * JVM see the default host.
 */
package com.jaltetix.wifi.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestDevice;
import com.jaltetix.wifi.TestQXApplication;
import com.jaltetix.wifi.manager.HostManager;
import com.jaltetix.wifi.ui.home.HomeActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 9: the test page, opened from the about page, sets the API host and restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTestActivityTest {

    @Test
    @SuppressWarnings("removal")
    public void savesANewHostAndRestartsIntoHome() {
        Context context = RuntimeEnvironment.getApplication();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tvAboutVersion).performLongClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ProjectTestActivity.class, open).setup().get();
        EditText host = page.findViewById(R.id.testEtHost);
        CheckBox test = page.findViewById(R.id.testCbTest);
        CheckBox pro = page.findViewById(R.id.testCbPro);
        // The field starts with the host in use, which here is the test application's mock server
        // URL.
        assertEquals(TestQXApplication.server().url(), host.getText().toString());

        test.performClick();
        assertEquals("http://test-api.example", host.getText().toString());
        // Checking the pro box clears the test box, so the two boxes act as a radio pair, and each
        // one fills the field with its own preset.
        pro.performClick();
        assertFalse(test.isChecked());
        assertEquals("http://prod-api.example", host.getText().toString());

        host.setText("");
        page.findViewById(R.id.testBtnSave).performClick();
        assertEquals("输入不能为空", TestDevice.lastToast());

        List<Integer> exits = new ArrayList<>();
        // checkPermission is left empty, so installing this manager and every other permission
        // check is allowed. Only checkExit records the status and throws, which blocks the exit.
        SecurityManager trap = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        };
        try {
            host.setText("http://127.0.0.1:9");
            page.findViewById(R.id.testBtnSave).performClick();
            assertEquals("重置成功,3秒后重启APP", TestDevice.lastToast());
            assertEquals("http://127.0.0.1:9", context.getSharedPreferences("qxwifi_config", Context.MODE_PRIVATE).getString("host", null));
            // The trap goes in only after the save and just before the delay runs out, so the exit
            // it catches is the one raised by the delayed restart.
            System.setSecurityManager(trap);
            // Moving the main looper on by 3000 ms runs the restart that the save posted, which
            // matches the three seconds in the toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        } finally {
            System.setSecurityManager(null);
            HostManager.getInstance().updateHost(TestQXApplication.server().url());
        }
        // A single entry with status 0 shows that the restart ran exactly once and tried to exit
        // cleanly.
        assertEquals(List.of(0), exits);
        assertTrue(page.isFinishing() && about.isFinishing());
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
