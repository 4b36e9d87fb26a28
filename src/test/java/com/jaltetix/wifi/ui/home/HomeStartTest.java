/*
 * Starts the app the way a launcher would: it resolves the package's single MAIN/LAUNCHER activity
 * and builds it by class name. It then checks that this activity is HomeActivity, that it shows
 * the two tabs and a connected Wi-Fi header, and that a first back press only shows the
 * press-again toast.
 */
package com.jaltetix.wifi.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    private Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDevice.connectWifi(context, "QX-Home", 2);
        // setPackage limits the query to this app, so exactly one launcher entry is required;
        // finding none or several fails the assertion that follows.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        // The class name comes from the resolved manifest entry, hence the unchecked cast;
        // building it with the MAIN intent mirrors a real launch.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Drains work posted during startup so the header and tabs are filled in before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsTabsAndWifiHeader() throws Exception {
        Activity activity = startLauncher();
        assertTrue(activity instanceof HomeActivity);
        TabLayout tabs = activity.findViewById(R.id.tablayoutHomeContent);
        assertEquals(2, tabs.getTabCount());
        assertEquals("首页", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tvHomeTabItem)).getText().toString());
        assertEquals("我的", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tvHomeTabItem)).getText().toString());
        // The header reflects the Wi-Fi faked in startLauncher, with a connected title and the
        // SSID as its description.
        assertEquals("WiFi已连接", ((TextView) activity.findViewById(R.id.tvHomeTabWifiName)).getText().toString());
        assertEquals("QX-Home", ((TextView) activity.findViewById(R.id.tvHomeTabWifiNameDesc)).getText().toString());
    }

    @Test
    public void firstBackOnHomeTabAsksForASecond() throws Exception {
        Activity activity = startLauncher();
        // The toast and finishing state are checked straight after the press, with no looper idle
        // in between.
        activity.onBackPressed();
        assertEquals("请再次按下返回键退出", TestDevice.lastToast());
        assertTrue(!activity.isFinishing());
    }
}
