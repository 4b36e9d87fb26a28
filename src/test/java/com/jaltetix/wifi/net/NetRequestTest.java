/*
 * Drives requests through the app's networking layer. The interceptors add headers, sign JSON
 * bodies and handle the response token and codes, while ApiRequest with CallbackSubscriber turns
 * the Rx result into ResultCallback calls. Most tests build their own Retrofit client over a local
 * MockWebServer with the same interceptors, send one request, then poll until the callback reports
 * finish, idling the main looper so callbacks posted there can run. tearDown shuts the server
 * down, destroys any screen and logs out, because DbManager's stored user outlives a test.
 */
package com.jaltetix.wifi.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.jaltetix.wifi.QXApplication;
import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.bean.net.req.CommonEventReq;
import com.jaltetix.wifi.event.EventEntity;
import com.jaltetix.wifi.event.EventSubscriber;
import com.jaltetix.wifi.event.EventType;
import com.jaltetix.wifi.manager.DbManager;
import com.jaltetix.wifi.manager.EventApi;
import com.jaltetix.wifi.manager.EventBusHelper;
import com.jaltetix.wifi.manager.RequestManager;
import com.jaltetix.wifi.ui.setting.AboutActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Retrofit;
import rx.Observable;
import rx.Subscriber;

/** Requests through the app's interceptors, ApiRequest, HttpClient and CallbackSubscriber. */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {

    private MockWebServer web;
    private ActivityController<AboutActivity> screen;

    @After
    public void tearDown() throws Exception {
        if (web != null) {
            web.shutdown();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        DbManager.getInstance().onLogout();
    }

    /** Callback that writes down each call, in order. */
    private static class Calls implements ResultCallback<Object> {
        /**
         * A copy-on-write list, so that calls recorded off the test thread can be read safely
         * while polling.
         */
        final List<String> list = new CopyOnWriteArrayList<>();

        public void onStart() { list.add("start"); }
        public void onSuccess(Object result) { list.add("success:" + ((HttpResult<?>) result).getCode()); }
        public void onError(String error) { list.add("error:" + error); }
        public void onFinish() { list.add("finish"); }
    }

    /** Sends one event request through HttpClient.request, with the EventApi of an own Retrofit client. */
    private static void send(EventApi api, Calls calls) {
        // attach starts the request. createObservable ignores its apiService argument and uses the
        // test's own api, so the call reaches the test server through the interceptors under test.
        new ApiRequest<Object>() {
            @Override
            public Subscriber createSubscriber() {
                return new CallbackSubscriber<>(QXApplication.getInstance(), calls);
            }

            @Override
            public Observable createObservable(EventApi apiService) {
                return api.reportEvent(new CommonEventReq());
            }
        }.attach();
    }

    /** Retrofit as HttpClient builds it, on the app's RequestInterceptor and ResponseInterceptor. */
    private static EventApi api(String baseUrl, OkHttpClient.Builder builder) {
        // RequestInterceptor is added first, so it is the outer interceptor; ResponseInterceptor
        // sits nearer the network.
        OkHttpClient client = builder.addInterceptor(new RequestInterceptor()).addInterceptor(new ResponseInterceptor()).build();
        return new Retrofit.Builder().client(client).baseUrl(baseUrl)
                .addCallAdapterFactory(retrofit2.adapter.rxjava.RxJavaCallAdapterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build().create(EventApi.class);
    }

    private static void awaitFinish(Calls calls) throws InterruptedException {
        // Polls up to 500 times at 20 ms each, about 10 s, idling the main looper each round. The
        // final idle runs anything posted after finish.
        for (int i = 0; i < 500 && !calls.list.contains("finish"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MockWebServer startWeb() throws Exception {
        web = new MockWebServer();
        // Port 0 lets the system choose a free port; web.url then reports the real address.
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        return web;
    }

    @Test
    public void responseTokenIsKeptAndSentNextAnd4017PostsInvalid() throws Exception {
        screen = Robolectric.buildActivity(AboutActivity.class).setup();
        UserInfoEntity user = new UserInfoEntity();
        user.setMobile("13800000000");
        user.setToken("old-token");
        // A logged-in user holding old-token, so the first request must carry it in x-token.
        DbManager.getInstance().saveOrUpdateLoginUserInfo(user);
        List<EventEntity> posted = new CopyOnWriteArrayList<>();
        EventSubscriber subscriber = new EventSubscriber() {
            @Override
            public void handleEvent(EventEntity message) {
                posted.add(message);
            }
        };
        EventBusHelper.register(subscriber);
        startWeb();
        // The first reply sets a new token through its header; the second returns code 4017.
        web.enqueue(new MockResponse().setHeader("x-token", "new-token").setBody("{\"code\":2000}"));
        web.enqueue(new MockResponse().setBody("{\"code\":4017,\"message\":\"expired\"}"));
        EventApi api = api(web.url("/").toString(), new OkHttpClient.Builder());

        Calls first = new Calls();
        send(api, first);
        awaitFinish(first);
        // The reply's x-token replaces the stored token and is also written as an x-token cookie
        // for the app's web domain.
        assertEquals("old-token", web.takeRequest().getHeader("x-token"));
        assertEquals("new-token", DbManager.getInstance().getToken());
        assertTrue(CookieManager.getInstance().getCookie(".app.example").contains("x-token=new-token"));

        Calls second = new Calls();
        send(api, second);
        awaitFinish(second);
        EventBusHelper.unregister(subscriber);
        // The second request carries the new token. Code 4017 leaves the stored token as it was
        // and posts exactly one INVALID event for UserInfoEntity; other posted events, such as the
        // UPDATE from storing the token, are filtered out before counting.
        assertEquals("new-token", web.takeRequest().getHeader("x-token"));
        assertEquals("new-token", DbManager.getInstance().getToken());
        posted.removeIf(e -> e.getType() != EventType.INVALID);
        assertEquals(1, posted.size());
        assertEquals(UserInfoEntity.class, posted.get(0).getClassType());
    }

    @Test
    public void eventUploadCallsStartSuccessFinish() throws Exception {
        // The event payload is gzip-compressed JSON, Base64-encoded with java.util.Base64 before
        // it is handed to uploadEventData.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("[{\"event\":\"qxCallbackTest\"}]".getBytes(StandardCharsets.UTF_8));
        }
        Calls calls = new Calls();
        // This test goes through RequestManager and the app's own client rather than a client
        // built here.
        new RequestManager().uploadEventData(QXApplication.getInstance(), Base64.getEncoder().encodeToString(zipped.toByteArray()), calls);
        awaitFinish(calls);
        assertEquals(List.of("start", "success:2000", "finish"), calls.list);
    }

    @Test
    public void unknownHostCallsOnErrorWithNetworkMessageAndStartsOnce() throws Exception {
        // A DNS lookup that always throws makes the request fail before any connection is made.
        OkHttpClient.Builder noDns = new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException(host);
        });
        Calls calls = new Calls();
        send(api("http://qx-unknown.invalid/", noDns), calls);
        awaitFinish(calls);
        // On failure, finish is recorded before the error callback, and start is recorded only
        // once.
        assertEquals(List.of("start", "finish", "error:请求失败,请检查网络连接"), calls.list);
    }

    @Test
    public void jsonBodyGetsSignOtherBodiesPassUnchanged() throws Exception {
        startWeb();
        web.enqueue(new MockResponse().setBody("{}"));
        web.enqueue(new MockResponse().setBody("{}"));
        // Only RequestInterceptor is used, so the bodies the server records are the intercepted
        // requests as sent.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RequestInterceptor()).build();
        // The keys are given out of order; the sign is built from them sorted, so a=1 and b=2 give
        // the string a1b2.
        String json = "{\"b\":\"2\",\"a\":\"1\"}";
        for (String type : new String[]{"application/json; charset=utf-8", "text/plain"}) {
            client.newCall(new Request.Builder().url(web.url("/sign"))
                    .post(RequestBody.create(MediaType.get(type), json)).build()).execute().close();
        }
        RecordedRequest signed = web.takeRequest();
        JSONObject body = new JSONObject(signed.getBody().readUtf8());
        // The expected sign is the MD5 of "a1b2" as 32 upper-case hex digits. BigInteger drops
        // leading zeros, so the format pads them back.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest("a1b2".getBytes(StandardCharsets.UTF_8))).toString(16);
        assertEquals(String.format("%32s", md5).replace(' ', '0').toUpperCase(), body.getString("sign"));
        assertEquals("1", body.getString("a"));
        // The x-cl header is set to official on the outgoing request.
        assertEquals("official", signed.getHeader("x-cl"));
        // A text/plain body reaches the server byte for byte, with no sign added.
        assertEquals(json, web.takeRequest().getBody().readUtf8());
    }
}
