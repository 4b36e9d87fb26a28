/*
 * OkHttp interceptor that signs JSON object bodies and stamps every request with client headers
 * before passing it down the chain. A JSON body is read as UTF-8, parsed, given a sign field by
 * addSign and re-serialized; other bodies are copied byte for byte. Header values are read from
 * the app, device and database singletons on every request.
 */
package com.jaltetix.wifi.net;

import android.text.TextUtils;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.log.EncryptUtils;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.DeviceInfoManager;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.MediaType;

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

public class RequestInterceptor implements Interceptor {
    private static final String TAG = "QXNetRequestInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;
        // 请求体的 Content-Type
        MediaType requestContentType = null;
        if (hasRequestBody) {
            requestContentType = requestBody.contentType();
        }
        Logger.debug(TAG, "intercept() hasRequestBody = " + hasRequestBody
                + ", requestContentType = " + requestContentType);

        // 请求拦截: JSON 请求体追加签名
        if (hasRequestBody) {
            // The body is written into a buffer once, so its content can be inspected and the
            // request rebuilt from the copy.
            okio.Buffer requestBuffer = new okio.Buffer();
            requestBody.writeTo(requestBuffer);

            org.json.JSONObject jsonObject = null;
            String postBackupJson = "";
            // Matches a substring after lowercasing, so a type such as application/json;
            // charset=utf-8 also qualifies.
            if (requestContentType != null && requestContentType.toString().toLowerCase().contains(HttpClient.JSON_MEDIA_TYPE)) {
                postBackupJson = requestBuffer.readString(Charset.forName("UTF-8"));

                // Only text that starts with { and ends with } is signed. Arrays, empty bodies and
                // parse failures are sent as the original text.
                if (!TextUtils.isEmpty(postBackupJson) && postBackupJson.startsWith("{") && postBackupJson.endsWith("}")) {
                    try {
                        jsonObject = new org.json.JSONObject(postBackupJson);
                        postBackupJson = addSign(jsonObject);
                    } catch (org.json.JSONException je) {
                        Logger.error(TAG, "request() " + je.toString());
                    }
                }
                requestBody = RequestBody.create(requestContentType, postBackupJson);
            } else {
                requestBody = RequestBody.create(requestContentType, requestBuffer.readByteArray());
            }
        }

        // With a content type, method() swaps in the rebuilt body. Without one (no body, or a body
        // lacking a type) the request keeps its original body, and the byte copy is not used.
        // header() replaces any same-named header already set.
        if (requestContentType != null) {
            request = request.newBuilder().header("User-Agent", UserAgent.getUserAgent())
                    .header("x-token", DbManager.getInstance().getToken())
                    .header("x-cl", QXApplication.getInstance().getChannel())
                    .header("x-did", DeviceInfoManager.getInstance().getUuid())
                    .header("x-v", QXApplication.getInstance().getVersionName())
                    .header("x-info", DeviceInfoManager.getInstance().getSysInfoJson())
                    .method(request.method(), requestBody)
                    .build();
        } else {
            request = request.newBuilder().header("User-Agent", UserAgent.getUserAgent())
                    .header("x-token", DbManager.getInstance().getToken())
                    .header("x-cl", QXApplication.getInstance().getChannel())
                    .header("x-did", DeviceInfoManager.getInstance().getUuid())
                    .header("x-v", QXApplication.getInstance().getVersionName())
                    .header("x-info", DeviceInfoManager.getInstance().getSysInfoJson())
                    .build();
        }

        // 交给下一个拦截器
        return chain.proceed(request);
    }

    /**
     * 添加签名到body中
     *
     * @return jsonObject添加sign字段
     */
    private String addSign(org.json.JSONObject jsonObject) throws org.json.JSONException {
        // Sign rule: take every top-level key with its value as a string, sort the keys ascending
        // and join each key and value with no separators. The sign is the MD5 hex of that text,
        // upper-cased. Example: {"b":"2","a":"1"} gives the input a1b2. An existing sign key is
        // part of the input and is then overwritten.
        Logger.debug(TAG, "autoAddSign() jsonObject = " + jsonObject);

        String sign = "";
        Iterator<String> keys = jsonObject.keys();
        // Plain String.compareTo orders by UTF-16 code unit, so uppercase keys sort before
        // lowercase ones: Z comes before a.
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
        sign = EncryptUtils.md5Hex(unsign.toString()).toUpperCase();

        jsonObject.put("sign", sign);
        return jsonObject.toString();
    }

    /**
     * 检查缓冲区前 64 字节中的前 16 个字符，含非空白控制字符则视为非纯文本。
     */
    static boolean isPlainText(okio.Buffer buffer) {
        try {
            okio.Buffer prefix = new okio.Buffer();
            // Looks at no more than the first 64 bytes, copied so the caller's buffer keeps its
            // read position.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // Checks up to 16 code points, and an empty buffer counts as plain text. Example: a
            // tab is an ISO control but also whitespace, so it passes, while a NUL fails.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // A multibyte character cut off by the 64-byte limit also yields false.
            return false; // Truncated UTF-8 sequence.
        }
    }
}
