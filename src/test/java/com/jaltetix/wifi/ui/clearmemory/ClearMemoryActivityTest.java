/*
 * Exercises ClearMemoryActivity's cache clean-up with shadows standing in for the device. UidStats
 * answers storage queries from the shared CACHE map by uid, and CacheDelete reports each cache
 * delete as a success to its observer, or throws when refuse is set. install registers a package
 * and its cache size together, so the scan sees exactly those apps. scanned sets up three such
 * apps and waits until the total shows, and clear taps the button and waits for the result list.
 * The tests cover the usage-access prompt, listing and selection, a refused delete, and the
 * pre-Oreo path.
 */
package com.jaltetix.wifi.ui.clearmemory;

import static com.jaltetix.wifi.TestViews.text;
import static com.jaltetix.wifi.TestViews.row;
import static com.jaltetix.wifi.TestViews.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;

import com.jaltetix.wifi.R;
import com.jaltetix.wifi.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Job 1: clear app caches. The device's storage stats per uid and cache-delete callback come from shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = {ClearMemoryActivityTest.UidStats.class, ClearMemoryActivityTest.CacheDelete.class})
public class ClearMemoryActivityTest {

    // Cache bytes per uid, read by UidStats. It is static so the shadow can reach it, and scanned
    // clears it before installing apps.
    static final Map<Integer, Long> CACHE = new HashMap<>();

    /** The device's storage stats per uid (Robolectric fakes them per package only). */
    @Implements(StorageStatsManager.class)
    public static class UidStats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            StorageStats stats = new StorageStats();
            // A uid with no entry reports zero cache bytes.
            stats.cacheBytes = CACHE.getOrDefault(uid, 0L);
            return stats;
        }
    }

    /** The device answers each cache delete through its observer (Robolectric's does nothing). */
    @Implements(className = "android.app.ApplicationPackageManager")
    public static class CacheDelete extends ShadowApplicationPackageManager {
        /** As for an app without DELETE_CACHE_FILES. */
        static boolean refuse;

        @Implementation
        protected void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
            // When refuse is set, every delete fails the way it does for an app without
            // DELETE_CACHE_FILES, before the observer is reached.
            if (refuse) {
                throw new SecurityException("Neither user nor current process has android.permission.DELETE_CACHE_FILES");
            }
            try {
                // The observer is called synchronously with success, so the activity's completion
                // handling runs inside the delete call.
                observer.onRemoveCompleted(packageName, true);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void setUsageAccess(Context context, int mode) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this app's own uid and package under GET_USAGE_STATS, and it decides
        // whether the screen scans or sends the user to settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
    }

    private void install(Context context, String pkg, String label, int uid, long cache) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        // CACHE is keyed by uid, so two packages sharing a uid would overwrite each other's size.
        CACHE.put(uid, cache);
    }

    @Test
    public void withoutUsageAccessOpensSettingsThenAsks() {
        Context context = RuntimeEnvironment.getApplication();
        setUsageAccess(context, AppOpsManager.MODE_IGNORED);
        Activity activity = Robolectric.buildActivity(ClearMemoryActivity.class).setup().get();
        // Without usage access, the screen starts the usage-access settings for result. A
        // RESULT_CANCELED return ends in a toast asking for the permission.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("请开启相关权限", TestDevice.lastToast());
    }

    /** Usage access given, two apps with cache and one without; returns the screen once both are listed. */
    private Activity scanned(Context context) throws InterruptedException {
        setUsageAccess(context, AppOpsManager.MODE_ALLOWED);
        CACHE.clear();
        // 3L << 20 and 1L << 20 are 3 MiB and 1 MiB, so the expected total is 4 MiB. The
        // zero-cache app adds nothing to it.
        install(context, "com.example.maps", "Maps", 10101, 3L << 20);
        install(context, "com.example.news", "News", 10102, 1L << 20);
        install(context, "com.example.clean", "Clean", 10103, 0);
        Activity activity = Robolectric.buildActivity(ClearMemoryActivity.class).setup().get();
        // the scan thread posts the running total to the main looper, which also refreshes the list
        String total = Formatter.formatFileSize(context, 4L << 20);
        // Polls for up to 20 seconds until the total text equals the formatted 4 MiB. On timeout
        // the loop falls through and the test's own assertions report the mismatch.
        for (long end = System.currentTimeMillis() + 20_000; !total.equals(text(activity, R.id.tvClearMemoryCacheSize))
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An extra second of looper time lets list updates posted after the last total settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

    /** Taps 清理 and runs the main looper until the result list shows (the clearing runs on its own thread). */
    private static List<String> clear(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.tvClearMemoryClear).performClick();
        ViewGroup result = activity.findViewById(R.id.recycleViewClearMemory);
        // Waits up to 20 seconds for the result list, moving looper time on by 200 ms per round so
        // that delayed posts also fire.
        for (long end = System.currentTimeMillis() + 20_000; result.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return texts(result);
    }

    @Test
    public void listsAppsWithCacheSelectsAndClears() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = scanned(context);
        ViewGroup list = activity.findViewById(R.id.recycleViewClearMemoryAppList);
        // Only the two apps with nonzero cache get rows; Clean, with 0 bytes, is left out.
        assertEquals(2, list.getChildCount());
        assertEquals(Formatter.formatFileSize(context, 4L << 20), text(activity, R.id.tvClearMemoryCacheSize));
        View maps = row(list, "Maps");
        assertTrue(texts(maps).contains(Formatter.formatFileSize(context, 3L << 20)));
        assertTrue(texts(row(list, "News")).contains(Formatter.formatFileSize(context, 1L << 20)));

        View select = maps.findViewById(R.id.imgClearMemoryCacheListItemSelect);
        // Two clicks toggle the selection on and off again. The row is then looked up afresh
        // before Maps is selected for the clear.
        select.performClick();
        select.performClick();
        assertFalse(select.isSelected());
        row(list, "Maps").findViewById(R.id.imgClearMemoryCacheListItemSelect).performClick();
        assertTrue(row(list, "Maps").findViewById(R.id.imgClearMemoryCacheListItemSelect).isSelected());

        List<String> shown = clear(activity);
        // The header counts only the selected apps' cache: Maps alone gives 3 MiB, not the 4 MiB
        // total.
        assertEquals("内存清理" + Formatter.formatFileSize(context, 3L << 20), shown.get(0));
        assertEquals("恭喜！手机已达到最佳状态", shown.get(1));
        // Each tool row contributes three texts after the two header texts, so the tool names sit
        // at indexes 2, 5, 8 and 11.
        assertEquals(List.of("深度清理", "电池降温", "防蹭网", "WiFi加速"),
                List.of(shown.get(2), shown.get(5), shown.get(8), shown.get(11)));
    }

    @Test
    public void clearRefusedByTheDeviceStillEndsOnTheResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = scanned(context);
        row(activity.findViewById(R.id.recycleViewClearMemoryAppList), "News").findViewById(R.id.imgClearMemoryCacheListItemSelect).performClick();
        // With the delete refused, nothing counts as freed, so the header shows a formatted zero,
        // yet the screen still ends on the result list.
        CacheDelete.refuse = true;
        try {
            assertEquals("内存清理" + Formatter.formatFileSize(context, 0), clear(activity).get(0));
        } finally {
            CacheDelete.refuse = false;
        }
    }

    @Test
    public void belowOreoClearsOnlyTheCacheOfTheSelectedApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = scanned(context);
        row(activity.findViewById(R.id.recycleViewClearMemoryAppList), "Maps").findViewById(R.id.imgClearMemoryCacheListItemSelect).performClick();
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to N_MR1 sends the activity down its pre-Oreo branch. The real value is
        // restored in finally because the field is static and read by later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            assertEquals("内存清理" + Formatter.formatFileSize(context, 3L << 20), clear(activity).get(0));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The pre-Oreo path must clear caches, not app data, so the shadow's list of packages with
        // cleared user data stays empty.
        assertEquals(List.of(), ((CacheDelete) Shadow.extract(context.getPackageManager())).getClearedApplicationUserDataPackages());
    }

}
