/*
 * An OkHttp interceptor that inspects each response after the request has run. It saves the
 * "x-token" header to the database on the UI thread of the top activity. It then reads a copy of
 * the body, parses its JSON "code" field, and posts an INVALID event for UserInfoEntity on the
 * event bus when that code is 4017. The response is returned unchanged, so later code can still
 * read the body.
 */
package com.jaltetix.wifi.net;

import android.text.TextUtils;

import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.log.Logger;
import com.jaltetix.wifi.manager.ActivityStackManager;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.EventBusHelper;
import com.jaltetix.wifi.event.EventEntity;
import com.jaltetix.wifi.event.EventType;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * 部分API接口通过该拦截器获取返回的结果
 * 实现功能：获取token字段并保存在本地，检测登录信息失效
 */
public class ResponseInterceptor implements Interceptor {

    private static final String logTag = "QXNetResponseInterceptor";

    /**
     * 解析并获取API错误码，无法解析时返回0
     */
    private int parseResponseCode(final String responseString) {
        int errorCode = 0;
        if (TextUtils.isEmpty(responseString)) {
            return errorCode;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.has("code")) {
                // getInt throws if "code" cannot be read as a number; the catch below then leaves
                // the result at 0. Example: {"code":4017} gives 4017, and {"msg":"ok"} gives 0.
                errorCode = jsonObject.getInt("code");
            }
        } catch (Exception e) {
            Logger.e(logTag, "getQxResponseCode() failed, " + e.toString());
        }
        return errorCode;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        String token = "";
        if (response != null) {
            // OkHttp's header() returns null when the header is absent, so that null is what gets
            // passed on to updateToken.
            token = response.header("x-token");
            if (ActivityStackManager.getInstance().getTopActivity() != null) {
                final String finalToken = token;
                // The token is stored only when some activity is on the stack, and the write runs
                // later on that activity's UI thread, not on the network thread.
                ActivityStackManager.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DbManager.getInstance().updateToken(finalToken);
                    }
                });
            }
        }

        // 解析错误码
        ResponseBody responseBody = response.body();
        BufferedSource source = responseBody.source();
        // Asking for Long.MAX_VALUE bytes makes the source buffer the whole body before it is
        // read.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();

        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            // If the Content-Type names no charset, this falls back to UTF-8.
            charset = contentType.charset(Charset.forName("UTF-8"));
        }
        // Reading from a clone leaves the original buffer unconsumed, so whoever gets the response
        // can still read the full body.
        String responseString = buffer.clone().readString(charset);
        int responseCode = parseResponseCode(responseString);
        // errorCode为4017表示登录信息失效
        if (responseCode == 4017) {
            // 通知UI需要重新获取loginToken
            EventBusHelper.post(new EventEntity<>(UserInfoEntity.class, EventType.INVALID));
        }
        // The original response is returned even when the code is 4017; callers still receive it.
        return response;
    }

}
