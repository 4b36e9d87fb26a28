package com.jaltetix.wifi.net;

import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.log.EncryptUtils;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.DeviceInfoManager;

import f.b0;
import f.c0;
import f.d0;
import f.v;
import f.w;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求拦截器
 */

public class RequestInterceptor implements v {
    private static final String TAG = "QXNetRequestInterceptor";

    @Override
    public d0 a(v.a_2 chain) throws IOException {
        b0 request = chain.S();
        c0 requestBody = request.f();
        boolean hasRequestBody = requestBody != null;
        // 请求体的 Content-Type
        w requestContentType = null;
        if (hasRequestBody) {
            requestContentType = requestBody.b();
        }
        Logger.debug(TAG, "intercept() hasRequestBody = " + hasRequestBody
                + ", requestContentType = " + requestContentType);

        // 请求拦截: JSON 请求体追加签名
        if (hasRequestBody) {
            g.c_2 requestBuffer = new g.c_2();
            requestBody.h(requestBuffer);

            org.json.JSONObject jsonObject = null;
            String postBackupJson = "";
            if (requestContentType != null && requestContentType.toString().toLowerCase().contains(HttpClient.JSON_MEDIA_TYPE)) {
                postBackupJson = requestBuffer.Y(Charset.forName("UTF-8"));

                if (!TextUtils.isEmpty(postBackupJson) && postBackupJson.startsWith("{") && postBackupJson.endsWith("}")) {
                    try {
                        jsonObject = new org.json.JSONObject(postBackupJson);
                        postBackupJson = addSign(jsonObject);
                    } catch (org.json.JSONException je) {
                        Logger.error(TAG, "request() " + je.toString());
                    }
                }
                requestBody = c0.d(requestContentType, postBackupJson);
            } else {
                requestBody = c0.f(requestContentType, requestBuffer.w());
            }
        }

        if (requestContentType != null) {
            request = request.m().f("User-Agent", UserAgent.getUserAgent())
                    .f("x-token", DbManager.getInstance().getToken())
                    .f("x-cl", QXApplication.getInstance().getChannel())
                    .f("x-did", DeviceInfoManager.getInstance().getUuid())
                    .f("x-v", QXApplication.getInstance().getVersionName())
                    .f("x-info", DeviceInfoManager.getInstance().getSysInfoJson())
                    .m(request.l(), requestBody)
                    .g();
        } else {
            request = request.m().f("User-Agent", UserAgent.getUserAgent())
                    .f("x-token", DbManager.getInstance().getToken())
                    .f("x-cl", QXApplication.getInstance().getChannel())
                    .f("x-did", DeviceInfoManager.getInstance().getUuid())
                    .f("x-v", QXApplication.getInstance().getVersionName())
                    .f("x-info", DeviceInfoManager.getInstance().getSysInfoJson())
                    .g();
        }

        // 交给下一个拦截器
        return chain.a(request);
    }

    /**
     * 添加签名到body中
     *
     * @return jsonObject添加sign字段
     */
    private String addSign(org.json.JSONObject jsonObject) throws org.json.JSONException {
        Logger.debug(TAG, "autoAddSign() jsonObject = " + jsonObject);

        String str = "";
        Iterator<String> keys = jsonObject.keys();
        TreeMap<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        Map<String, String> tmpMap = new HashMap<String, String>();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = jsonObject.getString(key);
            tmpMap.put(key, value);
        }
        treeMap.clear();
        treeMap.putAll(tmpMap);
        Iterator iterator = treeMap.keySet().iterator();

        StringBuilder unsign = new StringBuilder();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (treeMap.get(key) != null)
                unsign.append(key + treeMap.get(key));
        }
        str = EncryptUtils.md5Hex(unsign.toString()).toUpperCase();

        jsonObject.put("sign", str);
        return jsonObject.toString();
    }

    /**
     * 检查缓冲区前 64 字节中的前 16 个字符，含非空白控制字符则视为非纯文本。
     */
    static boolean isPlainText(g.c_2 buffer) {
        try {
            g.c_2 prefix = new g.c_2();
            long byteCount = buffer.j1() < 64 ? buffer.j1() : 64;
            buffer.j0(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.B()) {
                    break;
                }
                int codePoint = prefix.a0();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
}
