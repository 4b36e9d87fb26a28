/*
 * Tracks every open BaseActivity in one static stack and opens the app's pages. Pages register
 * themselves with addActivity or addActivityExclusive. The finish and close methods call finish()
 * on tracked pages and remove them from that stack. The static open* helpers build an explicit
 * Intent for one page class and hand it to startActivityWithTransition with no animation. The
 * exit, restart and foreground checks combine the stack with system ActivityManager calls;
 * getInstance returns a lazily created singleton, but the stack itself is static, so it is shared
 * no matter which instance is used.
 */
package com.jaltetix.wifi.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltetix.wifi.BaseActivity;
import com.jaltetix.wifi.PrivacyLinks;
import com.jaltetix.wifi.bean.common.MsgEntity;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.ui.QXWebViewActivity;
import com.jaltetix.wifi.ui.clearmemory.BatteryActivity;
import com.jaltetix.wifi.ui.clearmemory.ClearMemoryActivity;
import com.jaltetix.wifi.ui.clearmemory.CoolingDownActivity;
import com.jaltetix.wifi.ui.clearmemory.KillProgressActivity;
import com.jaltetix.wifi.ui.home.HomeActivity;
import com.jaltetix.wifi.ui.netspeed.NetSpeedActivity;
import com.jaltetix.wifi.ui.permission.PermissionActivity;
import com.jaltetix.wifi.ui.setting.AboutActivity;
import com.jaltetix.wifi.ui.test.ProjectTestActivity;
import com.jaltetix.wifi.ui.wifi.AntiRubbingNetActivity;
import com.jaltetix.wifi.ui.wifi.WifiDetailsActivity;

import java.util.List;
import java.util.Stack;

/**
 * 页面管理器
 */
public class ActivityStackManager {

    /**
     * Log tag shared by the static helpers and the instance methods alike.
     */
    private static String TAG = "QXActivityManager";

    /**
     * Index 0 is the oldest registered page and lastElement() the newest, which getTopActivity
     * returns; entries are pushed only by the add methods and dropped by finishActivity,
     * closeOthersPage and finishAllActivity.
     */
    private static Stack<BaseActivity> activityStack = new Stack();//存放Activity堆栈

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ActivityStackManager instance = null;

    /**
     * With an Activity context the page is started for a result, so the result comes back to that
     * Activity under requestCode, and the animation override runs only when both resource ids are
     * positive; any other context falls back to a plain start, ignoring requestCode and both
     * animations.
     */
    private static void startActivityWithAnim(Context context, Intent intent, int requestCode, int enterAnim, int exitAnim) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            if (enterAnim > 0 && exitAnim > 0) {
                ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
            }
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The start always happens; the transition override needs an Activity context and two positive
     * ids, so the 0, 0 passed by every open* helper here keeps the system default transition.
     */
    private static void startActivityWithTransition(Context context, Intent openIntent, int enterAnim, int exitAnim) {
        context.startActivity(openIntent);
        if (context instanceof Activity && enterAnim > 0 && exitAnim > 0) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    private ActivityStackManager() {
    }

    /**
     * Asks for at most one running task and returns its top activity's class name, or null when
     * the list is null or empty; isAppForeground relies on the null for its false result.
     */
    private String getTopActivityClassName(Context context) {
        List<ActivityManager.RunningTaskInfo> tasksInfo =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (tasksInfo != null && !tasksInfo.isEmpty()) {
            return tasksInfo.get(0).topActivity.getClassName();
        }
        return null;
    }

    /**
     * 判断是否安装程序
     *
     * @param context     上下文
     * @param packageName 程序包名
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws for a package that is not installed, so the catch below turns
            // that case, like any other exception, into a logged warning and a false result.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
            Logger.w(TAG, "isAppInstalled()," + e.toString());
        }

        return false;
    }

    public static void openAboutPage(Context context) {
        Logger.i(TAG, "openAboutPage()");
        // Each open* helper builds an explicit Intent for one Activity class, so no intent
        // resolution is involved and no extras are attached.
        Intent openIntent = new Intent(context, AboutActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    public static void openAntiRubbingNetPage(Context context) {
        Logger.i(TAG, "openAntiRubbingNetPage()");
        Intent openIntent = new Intent(context, AntiRubbingNetActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    public static void openBatteryPage(Context context) {
        Logger.i(TAG, "openBatteryPage()");
        Intent openIntent = new Intent(context, BatteryActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    public static void openClearMemoryPage(Context context) {
        Logger.i(TAG, "openClearMemoryPage()");
        Intent openIntent = new Intent(context, ClearMemoryActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    public static void openCoolingDownPage(Context context) {
        Logger.i(TAG, "openCoolingDownPage()");
        Intent openIntent = new Intent(context, CoolingDownActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    public static void openHomePage(Context context) {
        Logger.i(TAG, "openHomePage()");
        Intent openIntent = new Intent(context, HomeActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    public static void openKillProgressPage(Context context) {
        Logger.i(TAG, "openKillProgressPage() ");
        Intent openIntent = new Intent(context, KillProgressActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    public static void openNetSpeedPage(Context context) {
        Logger.i(TAG, "openNetSpeedPage()");
        Intent openIntent = new Intent(context, NetSpeedActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    /**
     * A notification opens only when it is non-null and has a non-empty url; its title and url go
     * to UrlRouteManager, and otherwise only a warning is logged.
     */
    public static void openNotifyDetailsPage(Context context, MsgEntity notify) {
        Logger.i(TAG, "openNotifyActionDetailsPage() notify  = " + notify);
        if (notify != null && !TextUtils.isEmpty(notify.getUrl())) {
            UrlRouteManager.openUrlWithTitle(context, notify.getTitle(), notify.getUrl());
        } else {
            Logger.w(TAG, "openNotifyActionDetailsPage() failed notify is invalid");
        }
    }

    public static void openPermissionPage(Context context) {
        Logger.i(TAG, "openClearMemoryPage()");
        Intent openIntent = new Intent(context, PermissionActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    /**
     * Opens the privacy agreement through UrlRouteManager with a fixed Chinese title and the url
     * held in PrivacyLinks.privacyUrl.
     */
    public static void openPrivacyPage(Context context) {
        UrlRouteManager.openUrlWithTitle(context,
                "用户隐私协议", PrivacyLinks.privacyUrl);
    }

    protected static void openQqServicePage(Context mContext, String key) {
        Logger.i(TAG, "openQQServicePage() key = " + key);
        // A null or empty key returns before any Intent is built.
        if(TextUtils.isEmpty(key)){
            return;
        }
        // The Intent carries only a data URI, with the key appended to the end of the fixed
        // prefix, so the system picks whichever installed app handles that scheme.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // startActivity throws when no app handles the URI; the catch swallows it, so the caller
        // gets no signal that nothing opened.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            // 打开失败时忽略
        }
    }

    public static void openProjectTestPage(Context context) {
        Logger.i(TAG, "openProjetTestPage() ");
        Intent openIntent = new Intent(context, ProjectTestActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    public static void openWebViewPage(Context context, String title, String url) {
        Logger.i(TAG, "openWebViewPage() title = " + title + ", url = " + url);
        Intent openIntent = new Intent(context, QXWebViewActivity.class);
        // QXWebViewActivity has to read the title and url under these same two extra keys.
        openIntent.putExtra("EXTRA_WEBVIEW_TITLE", title);
        openIntent.putExtra("EXTRA_WEBVIEW_URL", url);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    public static void openWifiDetailsPage(Context context) {
        Logger.i(TAG, "openWifiDetailsPage()");
        Intent openIntent = new Intent(context, WifiDetailsActivity.class);
        startActivityWithTransition(context, openIntent, 0, 0);
    }

    /**
     * 获取 Activity 堆栈大小
     */
    public int getStackSize() {
        // A null or empty stack both give 0.
        if (activityStack == null || activityStack.size() < 1) {
            return 0;
        } else {
            return activityStack.size();
        }
    }

    /**
     * 退出app
     */
    public void exitApp(Context context) {
        Logger.i(TAG, "AppExit() ");
        // Tracked pages are finished before the process exits; any exception skips the rest
        // silently, so pages may already be closed while the process keeps running.
        try {
            finishAllActivity();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * 重新启动app
     */
    public void restartApp(Context context) {
        Logger.i(TAG, "AppRestart() ");
        try {
            finishAllActivity();
            Intent intent = new Intent(context, HomeActivity.class);
            // NEW_TASK lets a non-Activity context start the page; the start request is issued
            // before System.exit ends the current process.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            System.exit(0);
        } catch (Exception e) {
        }
    }

    // 添加Activity到堆栈
    public void addActivity(BaseActivity activity) {
        // Pushes without checking for duplicates, so the same page added twice is tracked twice.
        Logger.i(TAG, "addActivity() Page : " + activity.getClass());
        if (activityStack == null) {
            activityStack = new Stack<BaseActivity>();
        }
        activityStack.add(activity);
    }

    /**
     * 添加页面,可选先关闭同类的旧页面
     *
     * @param singleTop    是否关闭同类的旧页面
     * @param activity 页面
     */
    public void addActivityExclusive(boolean singleTop, BaseActivity activity) {
        Logger.i(TAG, "addActivity() disableAOtherInstance = " + singleTop + ", Page : " + activity.getClass());
        if (activityStack == null) {
            activityStack = new Stack<BaseActivity>();
        }
        // Every older page of exactly the same class is finished and removed before the new one is
        // pushed; i-- makes up for the left shift after a removal, e.g. [A, B, A2] plus a new A:
        // index 0 drops A, giving [B, A2], index 1 then drops A2, giving [B], and the push leaves
        // [B, A].
        if (singleTop) {
            for (int i = 0; i < activityStack.size(); i++) {
                BaseActivity entry = activityStack.get(i);
                if (entry.getClass().equals(activity.getClass())) {
                    entry.finish();
                    activityStack.remove(entry);
                    i--;
                    Logger.i(TAG, "pushPage close a.getClass() = " + entry.getClass());
                }
            }
        }
        activityStack.add(activity);
    }

    public void closeOthersPage(Class<?> cls) {
        Logger.i(TAG, "closeOthersPage() Page = " + (cls != null ? cls.getName() : " is null"));
        if (!isStackNotEmpty()) {
            return;
        }
        // Keeps only pages whose class equals cls; a null cls closes every non-null page.
        // finishActivity removes the entry, hence the i--.
        for (int i = 0; i < activityStack.size(); i++) {
            BaseActivity entry = activityStack.get(i);
            if (entry != null && !entry.getClass().equals(cls)) {
                finishActivity(entry);
                i--;
            }
        }

    }

    // 结束指定的Activity
    public void finishActivity(BaseActivity activity) {
        Logger.i(TAG, "finishActivity()  Page : " + (activity != null ? activity.getClass().getName() : " is null"));
        // A null page is ignored; with an empty stack the method returns without finishing the
        // page, while with a non-empty stack the page is finished whether or not it was tracked.
        if (activity != null) {
            if (!isStackNotEmpty()) {
                return;
            }
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishActivityByClass(Class<?> cls) {
        Logger.i(TAG, "finishActivity()  Page : " + (cls != null ? cls.getName() : " is null"));
        if (!isStackNotEmpty()) {
            return;
        }
        // Only the oldest matching page is closed. The break is required: finishActivity changes
        // the stack, and continuing the for-each would throw ConcurrentModificationException.
        for (BaseActivity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                break;
            }
        }
    }

    public BaseActivity getActivity(Class<?> cls) {
        Logger.i(TAG, "getActivity() Page = " + (cls != null ? cls.getName() : " is null"));
        if (!isStackNotEmpty()) {
            return null;
        }
        // Scans from the oldest page and returns the first whose class equals cls exactly, so
        // subclasses do not match; returns null when none does.
        for (int i = 0; i < activityStack.size(); i++) {
            BaseActivity entry = activityStack.get(i);
            if (entry.getClass().equals(cls)) {
                return entry;
            }
        }
        return null;
    }

    // 结束所有Activity
    public void finishAllActivity() {
        Logger.i(TAG, "finishAllActivity()");
        if (!isStackNotEmpty()) {
            return;
        }
        // finish() is called directly rather than through finishActivity, so the stack is not
        // changed while the loop runs and the size read once stays valid; clear() then empties the
        // stack in one step.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 获取当前Activity
     */
    public BaseActivity getTopActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.lastElement();
        }
        return null;
    }

    /**
     * Guard used by the close, finish and lookup methods; true only for a non-null stack with at
     * least one entry.
     */
    public boolean isStackNotEmpty() {
        return !(activityStack == null || activityStack.isEmpty());
    }

    /**
     * Activity是否在堆栈里
     */
    public boolean hasActivity(Class cls) {
        if (activityStack != null) {
            if (!activityStack.isEmpty()) {
                for (Activity activity : activityStack) {
                    // Compares canonical class names rather than Class objects.
                    if (activity.getClass().getCanonicalName().equals(cls.getCanonicalName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * app是否在前台运行
     */
    public boolean isAppForeground(Context context) {
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        String topActivityClassName = getTopActivityClassName(context);
        Logger.i(TAG, "packageName = " + packageName + "," + "topActivityClassName = " + topActivityClassName);
        // The app counts as foreground when the top activity's class name starts with its own
        // package name, e.g. package com.jaltetix.wifi and top
        // com.jaltetix.wifi.ui.home.HomeActivity gives true; activity classes outside that prefix
        // count as background.
        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 杀死app
     */
    public void killApp(Context context) {
        Logger.i(TAG, "killApp() ");
        // Kills the current process at once without finishing tracked pages, unlike exitApp; the
        // context argument is not used.
        int myPid = android.os.Process.myPid();
        android.os.Process.killProcess( myPid ) ;
    }

}
