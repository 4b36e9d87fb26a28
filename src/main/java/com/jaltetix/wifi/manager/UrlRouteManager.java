/*
 * Routes URLs opened inside the app: qxwifi links go to private handler methods chosen by their
 * MethodAlias path, and http, https and file links open in the web view page.
 * openUrlWithTitleAndReferer checks the scheme and openQXUrl validates a qxwifi link.
 * dispatchQXAction then uses reflection to find the handler whose alias equals the URI path and
 * calls it with the context and the parsed Uri. Handlers read query parameters, some of them
 * Base64-encoded JSON, and pass the result to ActivityStackManager or to a service through an
 * Intent. A path that matches no handler ends with a toast and the about page.
 */
package com.jaltetix.wifi.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jaltetix.wifi.QXCoreService;
import com.jaltetix.wifi.bean.common.DialogEntity;
import com.jaltetix.wifi.bean.common.ShareEntity;
import com.jaltetix.wifi.bean.common.ToastEntity;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.log.ToastUtils;
import com.jaltetix.wifi.annotation.MethodAlias;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UrlRouteManager {
    private static final String TAG = "QXURLRouteManager";
    /**
     * Url Route methods
     */
    private static List<Method> routeMethods;

    private UrlRouteManager() {
    }

    /**
     * 发起行为
     *
     * @param context
     * @param url     符合规则的Url
     */
    private static void dispatchQXAction(Context context, String url) {
        Uri parse = Uri.parse(url);

        String path = parse.getPath();
        List<Method> routeMethods = getRouteMethods();
        for (Method method : routeMethods) {
            MethodAlias annotation = method.getAnnotation(MethodAlias.class);
            if (annotation == null) {
                continue;
            }
            String value = annotation.value();
            // The match is an exact, case-sensitive comparison of alias and path, so /Share or
            // /share/ finds no handler.
            if (TextUtils.isEmpty(value) || !value.equals(path)) {
                continue;
            }

            try {
                method.setAccessible(true);
                // Handlers are static, so the receiver is null. Once a handler runs, or fails with
                // an access or invocation error, the method returns, so a handler that throws
                // never triggers the fallback toast.
                method.invoke(null, context, parse);
                return;
            } catch (IllegalAccessException e) {
                Logger.e(TAG, "excuteQXAction() e = " + e.toString());
                return;
            } catch (InvocationTargetException e) {
                Logger.e(TAG, "excuteQXAction() e = " + e.toString());
                return;
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "excuteQXAction() e = " + e.toString());
                // 参数不匹配时，改为只传Context调用
                try {
                    method.invoke(null, context);
                    return;
                } catch (IllegalAccessException e1) {
                    Logger.e(TAG, "excuteQXAction() e = " + e1.toString());
                    return;
                } catch (InvocationTargetException e1) {
                    Logger.e(TAG, "excuteQXAction() e = " + e1.toString());
                    return;
                }
            } catch (Exception e) {
                // Any other exception is logged and the search goes on, so unless another method
                // carries the same alias the fallback below runs.
                Logger.e(TAG, "excuteQXAction() e = " + e.toString());
            }
        }

        // Reached when no alias equals the path, or after the generic failure above. The user sees
        // the raw URL in a toast and is sent to the about page.
        ToastUtils.showToast(context, "不支持的链接,请升级最新版本[" + url + "]");
        ActivityStackManager.openAboutPage(context);
    }

    /**
     * Returns the still percent-encoded value of the first parameter named key, whereas
     * Uri.getQueryParameter decodes it. It returns null when there is no query or no such key, and
     * an empty string for a bare key without '='. Example: for the query v=1&param=abc&x and the
     * key param, the second segment spans 4 to 13 and '=' sits at 9. Since 9 minus 4 equals 5, the
     * key's length, substring(10, 13) gives abc; the key x gives an empty string.
     */
    private static String queryParam(Uri uri, String key) {
        if (key == null) {
            throw new NullPointerException("key");
        }

        String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }

        // The key is encoded so that it can be compared with the raw query text.
        String encodedKey = Uri.encode(key, null);
        int length = query.length();
        int start = 0;
        do {
            int nextAmpersand = query.indexOf('&', start);
            int end = nextAmpersand != -1 ? nextAmpersand : length;

            int separator = query.indexOf('=', start);
            // An '=' after the next '&' belongs to a later parameter, so this segment is treated
            // as a key without a value.
            if (separator > end || separator == -1) {
                separator = end;
            }

            if (separator - start == encodedKey.length()
                    && query.regionMatches(start, encodedKey, 0, encodedKey.length())) {
                if (separator == end) {
                    return "";
                } else {
                    return query.substring(separator + 1, end);
                }
            }

            // Move start to the next parameter.
            if (nextAmpersand != -1) {
                start = nextAmpersand + 1;
            } else {
                break;
            }
        } while (true);
        return null;
    }

    private static List<Method> getRouteMethods() {
        // Rebuilt whenever the cache is null or empty. Only methods declared in this class are
        // scanned, so a handler must live here to be routable.
        if (routeMethods == null || routeMethods.isEmpty()) {
            routeMethods = new ArrayList<>();
            Method[] declaredMethods = UrlRouteManager.class.getDeclaredMethods();
            for (Method method : declaredMethods) {
                MethodAlias annotation = method.getAnnotation(MethodAlias.class);
                if (annotation != null) {
                    routeMethods.add(method);
                }
            }
        }
        return routeMethods;
    }

    public static boolean isQXScheme(String url) {
        // A case-insensitive prefix test rather than a scheme comparison: any string that begins
        // with these six letters passes, whatever follows.
        return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("qxwifi");
    }

    /**
     * Reached only through dispatchQXAction for the path /about; the Uri is logged but not
     * otherwise used.
     */
    @MethodAlias("/about")
    private static void openAboutPage(final Context context, Uri uri) {
        Logger.i(TAG, "openAboutPage() uri = " + (uri == null ? " is null" : uri.toString()));
        ActivityStackManager.openAboutPage(context);
    }

    /**
     * Expects param to be Base64 of DialogEntity JSON. The entity is sent to QXCoreService, but on
     * Android M and later only once overlay permission is granted.
     */
    @MethodAlias("/dialog")
    private static void openDialog(Context context, Uri uri) {
        Logger.i(TAG, "openDialog() uri = " + (uri == null ? " is null" : uri.toString()));
        if (uri == null) {
            return;
        }
        String dialogParam = uri.getQueryParameter("param");
        String decodeParam = "";
        // The decoded value from getQueryParameter is tried first. If Base64 decoding throws,
        // which includes a missing param, the raw value from queryParam is decoded instead. A
        // failure there is not caught here, so dispatchQXAction logs it as an
        // InvocationTargetException.
        try {
            decodeParam = new String(Base64.decode(dialogParam, Base64.NO_WRAP));
        } catch (Exception e) {
            dialogParam = UrlRouteManager.queryParam(uri, "param");
            decodeParam = new String(Base64.decode(dialogParam, Base64.NO_WRAP));
        }

        try {
            if (TextUtils.isEmpty(decodeParam)) {
                return;
            }
            Gson gson = new GsonBuilder().serializeNulls().create();
            DialogEntity dialogEntity = gson.fromJson(decodeParam, DialogEntity.class);
            if (dialogEntity == null) {
                return;
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean canDrawOverlays = Settings.canDrawOverlays(context);
                // Without overlay permission the settings screen is opened and the dialog is
                // dropped; the link has to be opened again once permission is granted.
                if (!canDrawOverlays) {
                    try {
                        Intent manageOverlay = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                        context.startActivity(manageOverlay);
                    } catch (Exception e) {
                        Logger.i(TAG, "openDialog() e = " + e.toString());
                    }
                    return;
                }
            }

            // An explicit intent to QXCoreService: the entity travels under its canonical class
            // name as the extra key, with the action and category that mark a dialog request.
            Intent qxCoreService = new Intent(context, QXCoreService.class);
            qxCoreService.putExtra(DialogEntity.class.getCanonicalName(), dialogEntity);
            qxCoreService.setAction("cn.smarthelper.wifi.intent.ACTION_REDIRECT_DIALOG");
            qxCoreService.addCategory("cn.smarthelper.wifi");
            context.startService(qxCoreService);
        } catch (JsonSyntaxException e) {
            Logger.e(TAG, "openDialog(), e = " + e.toString());
        }
    }

    @MethodAlias("/home")
    private static void openHomePage(final Context context, Uri uri) {
        Logger.i(TAG, "openHomePage() uri = " + (uri == null ? " is null" : uri.toString()));
        ActivityStackManager.openHomePage(context);
    }

    @MethodAlias("/service/qqqun")
    private static void openQQQun(final Context context, Uri uri) {
        Logger.i(TAG, "openQQQun() uri = " + (uri == null ? " is null" : uri.toString()));
        if (uri == null) {
            return;
        }
        // androidkey may be null and is passed on unchanged.
        String androidKey = uri.getQueryParameter("androidkey");
        ActivityStackManager.openQqServicePage(context, androidKey);
    }

    /**
     * url 必须以qxwifi为scheme,且path不可为空
     */
    private static void openQXUrl(Context context, String url) {
        Logger.i(TAG, "openQXUrl() url = " + url);
        // The checks run in order: empty URL, web scheme, foreign scheme, empty path. Each failure
        // ends with a toast or a handoff, and only a qxwifi URL with a path reaches
        // dispatchQXAction.
        if (TextUtils.isEmpty(url)) {
            Logger.w(TAG, "openQXUrl failed,url is null");
            ToastUtils.showToast(context, "无效的链接[" + url + "]");
            return;
        }

        // startsWith("http") already covers https; such URLs go to openUrl, which sends them to
        // the web view.
        if (url.toLowerCase().startsWith("https") || url.toLowerCase().startsWith("http")) {
            Logger.w(TAG, "openQXUrl failed,secheme is http or https");
            openUrl(context, url);
            return;
        }

        if (!url.toLowerCase().startsWith("qxwifi")) {
            Logger.w(TAG, "openQXUrl failed,secheme is invalid," + url);
            ToastUtils.showToast(context, "不支持的协议链接[" + url + "]");
            return;
        }

        Uri parse = Uri.parse(url);
        if (parse == null || TextUtils.isEmpty(parse.getPath())) {
            Logger.w(TAG, "openQXUrl failed,path is null");
            ToastUtils.showToast(context, "地址不存在[" + url + "]");
            return;
        }

        dispatchQXAction(context, url);
    }

    @MethodAlias("/share")
    private static void openShare(Context context, Uri uri) {
        Logger.i(TAG, "openShare() uri = " + (uri == null ? " is null" : uri.toString()));
        if (uri == null) {
            return;
        }
        String type = uri.getQueryParameter("type");
        String title = uri.getQueryParameter("title");
        String desc = uri.getQueryParameter("desc");
        String url = uri.getQueryParameter("url");
        String img = uri.getQueryParameter("img");

        // type is not part of this test. A link carrying only type is ignored, while one with any
        // of title, desc, url or img is shared.
        boolean empty = TextUtils.isEmpty(title) && TextUtils.isEmpty(desc)
                && TextUtils.isEmpty(url) && TextUtils.isEmpty(img);
        if (empty) {
            return;
        }
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setDesc(desc);
        shareEntity.setImg(img);
        shareEntity.setTitle(title);
        shareEntity.setType(type);
        shareEntity.setUrl(url);
        Logger.i(TAG, "openShare() shareEntity = " + shareEntity);

        // An implicit intent limited to this app's package and resolved by action and category,
        // whereas openDialog names QXCoreService directly.
        Intent qxCoreService = new Intent();
        qxCoreService.putExtra(ShareEntity.class.getCanonicalName(), shareEntity);
        qxCoreService.setAction("cn.smarthelper.wifi.intent.ACTION_SHARE");
        qxCoreService.addCategory("cn.smarthelper.wifi");
        qxCoreService.setPackage(context.getPackageName());
        context.startService(qxCoreService);
    }

    @MethodAlias("/toast")
    private static void openToast(Context context, Uri uri) {
        Logger.i(TAG, "openToast() uri = " + (uri == null ? " is null" : uri.toString()));
        if (uri == null) {
            return;
        }
        String dialogParam = uri.getQueryParameter("param");
        String decodeParam = "";
        // Same two-step Base64 decode as openDialog.
        try {
            decodeParam = new String(Base64.decode(dialogParam, Base64.NO_WRAP));
        } catch (Exception e) {
            dialogParam = UrlRouteManager.queryParam(uri, "param");
            decodeParam = new String(Base64.decode(dialogParam, Base64.NO_WRAP));
        }

        if (TextUtils.isEmpty(decodeParam)) {
            return;
        }
        Gson gson = new GsonBuilder().serializeNulls().create();
        // Unlike openDialog there is no JsonSyntaxException catch and no overlay check, so bad
        // JSON propagates to dispatchQXAction, which logs it.
        ToastEntity toast = gson.fromJson(decodeParam, ToastEntity.class);
        Logger.i(TAG, "openToast() toast = " + toast);
        if (toast != null) {
            Intent qxCoreService = new Intent();
            qxCoreService.putExtra(ToastEntity.class.getCanonicalName(), toast);
            qxCoreService.setAction("cn.smarthelper.wifi.intent.ACTION_REDIRECT_TOAST");
            qxCoreService.addCategory("cn.smarthelper.wifi");
            qxCoreService.setPackage(context.getPackageName());
            context.startService(qxCoreService);
        }
    }

    public static void openUrl(Context context, String url) {
        // Opens with no title; trimming and scheme routing happen further down.
        openUrlWithTitle(context, null, url);
    }

    public static void openUrlWithTitle(Context context, String title, String urlTemp) {
        String url = urlTemp;
        if (url != null) {
            // Trimmed here for the log line; openUrlWithTitleAndReferer trims again, which changes
            // nothing.
            url = url.trim();
        }
        Logger.i(TAG, "openUrl()  title = " + title + ", url = " + url);
        openUrlWithTitleAndReferer(context, title, url, null);
    }

    /**
     * 按scheme分发：qxwifi走内部路由，http/https/file打开网页
     *
     * @param context  为空时使用栈顶Activity
     * @param title    页面标题
     * @param urlTemp  待打开的Url
     * @param referUrl 来源Url，仅用于日志
     */
    public static void openUrlWithTitleAndReferer(Context context, String title
            , String urlTemp, String referUrl) {
        String url = urlTemp;
        if (url != null) {
            url = url.trim();
        }
        Logger.i(TAG, "openUrl()  title = " + title + ", url = " + url + ", referUrl = "
                + referUrl);
        if (TextUtils.isEmpty(url)) {
            Logger.w(TAG, "openUrl()  failed, url is null");
            return;
        }
        // A null context falls back to the top activity from ActivityStackManager, and if there is
        // none nothing opens.
        if (context == null) {
            context = ActivityStackManager.getInstance().getTopActivity();
        }
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Uri parse = null;
        try {
            parse = Uri.parse(url);
        } catch (Exception e) {
            Logger.w(TAG, "openUrl Uri.parse failed,  " + e.toString());
        }
        if (parse == null) {
            return;
        }
        String scheme = parse.getScheme();
        // Schemes are compared case-insensitively. Any scheme other than qxwifi, http, https or
        // file, or a URL without a scheme, is ignored without feedback.
        if ("qxwifi".equalsIgnoreCase(scheme)) {
            openQXUrl(context, url);
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme)) {
            ActivityStackManager.openWebViewPage(context, title, url);
        }
    }

    @MethodAlias("/web")
    private static void openWebPage(final Context context, Uri uri) {
        Logger.i(TAG, "openWebPage() uri = " + (uri == null ? " is null" : uri.toString()));
        if (uri == null) {
            return;
        }
        String title = uri.getQueryParameter("title");
        // getQueryParameter returns the decoded url, so a nested URL has to be percent-encoded
        // inside the link; a nested qxwifi URL is routed again through openUrlWithTitle.
        String url = uri.getQueryParameter("url");
        openUrlWithTitle(context, title, url);
    }
}
