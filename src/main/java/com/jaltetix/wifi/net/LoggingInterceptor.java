/*
 * OkHttp interceptor that logs each exchange at debug level as two entries, the outgoing request
 * and then the response with its duration, adding headers and text bodies as the level rises.
 * Failed calls are logged at error level and rethrown unchanged.
 */
package com.jaltetix.wifi.net;

import com.jaltetix.wifi.log.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 网络日志拦截器：按级别打印请求与响应，读取响应体时只复制缓冲区，不消耗响应体
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "QXHttpLogging";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 日志级别
     */
    public enum Level {
        NONE,    // 不打印
        BASIC,   // 请求行与响应行
        HEADERS, // 再加头部
        BODY     // 再加文本请求体/响应体
    }

    private volatile Level level = Level.NONE;

    public LoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Read once so a concurrent setLevel can't change the level halfway through one exchange.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean logBody = level == Level.BODY;
        // HEADERS and BODY both log headers; only BODY logs bodies.
        boolean logHeaders = logBody || level == Level.HEADERS;

        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        RequestBody requestBody = request.body();
        if (logHeaders) {
            if (requestBody != null && requestBody.contentType() != null) {
                sb.append("\nContent-Type: ").append(requestBody.contentType());
            }
            sb.append('\n').append(request.headers());
        }
        if (logBody && requestBody != null) {
            // The body is written into a separate Buffer for logging, then the original request
            // proceeds.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            sb.append('\n').append(bodyText(buffer, requestBody.contentType()));
        }
        Logger.d(TAG, sb.toString());

        // Timing covers only chain.proceed, e.g. 250 ms spent in later interceptors and the
        // network shows as (250ms).
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.e(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        sb = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.message())
                .append(' ').append(response.request().url()).append(" (").append(tookMs).append("ms)");
        if (logHeaders) {
            sb.append('\n').append(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (logBody && responseBody != null) {
            // 读入缓冲区后只读取其副本，调用方仍可完整读取响应体
            BufferedSource source = responseBody.source();
            // Long.MAX_VALUE asks the source to buffer the entire body before its buffer is
            // cloned.
            source.request(Long.MAX_VALUE);
            sb.append('\n').append(bodyText(source.buffer().clone(), responseBody.contentType()));
        }
        Logger.d(TAG, sb.toString());
        return response;
    }

    private static String bodyText(Buffer buffer, MediaType contentType) {
        // Data that RequestInterceptor.isPlainText rejects is replaced by its byte count, e.g.
        // (binary 512-byte body omitted).
        if (!RequestInterceptor.isPlainText(buffer)) {
            return "(binary " + buffer.size() + "-byte body omitted)";
        }
        // The charset comes from the content type and falls back to UTF-8 when the type is absent
        // or names none, e.g. application/json.
        Charset charset = contentType != null ? contentType.charset(UTF8) : UTF8;
        // readString consumes the given buffer, which is only ever the request copy or the
        // response clone.
        return buffer.readString(charset);
    }
}
