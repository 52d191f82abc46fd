/*
 * Supplies OkHttp clients as RxJava streams that rebuild whenever the network type changes, plus
 * interceptors that add client, version and session headers and log traffic.
 * sendNetworkSwitchEvent pushes a type into a shared BehaviorSubject. Each of the two client
 * streams maps every distinct type to a freshly built client with 30 second timeouts, so
 * subscribers get a new client after each switch. The auth stream adds session credentials read
 * from UserSession, and the non-auth stream adds only basic headers. Both log through
 * LoggingInterceptor, which locks the same NetworkEvents class monitor used by the synchronized
 * stream getters.
 */
package com.dorvetec.tigomoney.core;

import android.os.Build;

import com.dorvetec.tigomoney.helpers.AppConfig;
import com.dorvetec.tigomoney.helpers.ServerSettings;
import com.dorvetec.tigomoney.helpers.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.ResponseBody;
import timber.log.Timber;

public class NetworkEvents {
    private static final long CONNECTION_TIMEOUT_SECONDS = 30;
    /**
     * Each stream is built once, on first request, and then shared; the synchronized getters guard
     * the null check.
     */
    private static Observable<OkHttpClient> sNonAuthClient = null;
    private static Observable<OkHttpClient> sPicassoClient = null;
    private static Observable<OkHttpClient> sAuthClient = null;
    /**
     * Starts with DEFAULT, so a new subscriber gets a client at once. Example: after subscribing,
     * pushes of DEFAULT, CELL, CELL, DEFAULT yield three clients in total: the initial DEFAULT
     * one, one for CELL, and one for the last DEFAULT.
     */
    private static BehaviorSubject<NetworkType> networkEventsBehaviorSubject =
            BehaviorSubject.createDefault(NetworkType.DEFAULT);

    public static synchronized Observable<OkHttpClient> getAuthClientStream() {
        if (sAuthClient == null) {
            // switchMap drops the previous inner stream when a new type arrives, and serialize
            // guards against concurrent emissions. Subscription work runs on the io scheduler, and
            // disposal runs on the computation scheduler.
            sAuthClient = getNetworkSwitchEvents()
                    .switchMap(networkType -> {

                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // Order matters: headers are added before LoggingInterceptor runs, so the
                        // logged request already carries them.
                        builder.addInterceptor(new NetworkEvents.AuthHeadersInterceptor());
                        builder.addInterceptor(new NetworkEvents.LoggingInterceptor());

                        builder.connectTimeout(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        builder.readTimeout(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        builder.writeTimeout(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        return Observable.just(builder.build());
                    })
                    .serialize()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.computation());
        }

        return sAuthClient;
    }

    private static Observable<NetworkType> getNetworkSwitchEvents() {
        // Only repeats in a row are dropped, so each switch to another type rebuilds the clients.
        return networkEventsBehaviorSubject.distinctUntilChanged();
    }

    public static synchronized Observable<OkHttpClient> getNonAuthClientStream() {
        if (sNonAuthClient == null) {
            sNonAuthClient = getNetworkSwitchEvents()
                    .switchMap(networkType -> {

                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        builder.addInterceptor(new NetworkEvents.BasicHeadersInterceptor());
                        builder.addInterceptor(new NetworkEvents.LoggingInterceptor());

                        builder.connectTimeout(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        builder.readTimeout(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        builder.writeTimeout(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);

                        return Observable.just(builder.build());
                    })
                    .serialize()
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.computation());
        }

        return sNonAuthClient;
    }

    /**
     * Writes the request body into an okio Buffer and reads it back as UTF-8 text. A request with
     * no body, such as a GET, raises the caught NullPointerException and yields the string "null".
     * A write failure yields "did not work".
     */
    private static String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final okio.Buffer buffer = new okio.Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        } catch (final NullPointerException e) {
            return "null";
        }

    }

    /**
     * Both client streams react to this: a type different from the last one makes each build a new
     * client.
     */
    public static void sendNetworkSwitchEvent(NetworkType networkType) {
        Timber.d("Network state changed to %s", networkType.name());
        networkEventsBehaviorSubject.onNext(networkType);
    }

    private static final class AuthHeadersInterceptor implements Interceptor {
        @Override
        public Response intercept(final Interceptor.Chain chain) throws IOException {
            // When an encrypted pin is present, the header is "cva" and carries that value;
            // otherwise the plain pin goes out under "Pin".
            String enPin = UserSession.getEncryptedPin();
            String pinKey = null == enPin ? "Pin" : "cva";
            String pin = null == enPin ? UserSession.getPin() : enPin;

            // header() replaces any value the caller set. User-Agent is removed first and then
            // added, leaving AppConfig's value as the only one.
            final Request.Builder builder = chain.request().newBuilder()
                    .header("ClientOS", "android")
                    .header("ClientOSVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .header("Package", ServerSettings.packageName())
                    .header("Msisdn", UserSession.getMsisdn())
                    .header(pinKey, pin)
                    .header("Authorization", UserSession.getAuthToken())
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", AppConfig.userAgent)
                    .header("AppVersion", String.valueOf(2200600))
                    .header("AppVersionName", "2.2.0")
                    .header("Accept", "application/json");

            return chain.proceed(
                    builder.build()
            );
        }
    }

    //For requests that a non authenticated user can make, we don't add auth headers
    private static final class BasicHeadersInterceptor implements Interceptor {
        @Override
        public Response intercept(final Interceptor.Chain chain) throws IOException {

            // Adds the same client and version headers as the auth interceptor, without Msisdn,
            // pin or Authorization.
            final Request.Builder builder = chain.request().newBuilder()
                    .header("ClientOS", "android")
                    .header("ClientOSVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .header("Package", ServerSettings.packageName())
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", AppConfig.userAgent)
                    .header("AppVersion", String.valueOf(2200600))
                    .header("AppVersionName", "2.2.0")
                    .header("Accept", "application/json");

            return chain.proceed(
                    builder.build()
            );
        }
    }

    static final class LoggingInterceptor implements Interceptor {

        @Override
        public Response intercept(final Interceptor.Chain chain) throws IOException {
            // Locking on the class object shares one monitor with the synchronized static getters,
            // so request and response log lines from parallel calls don't interleave.
            final Object loggingObject = NetworkEvents.class;

            Request originalRequest = chain.request();

            // A request whose Category header equals "logging" is logged at verbose level with its
            // body only. Any other request gets its method, body and redacted headers at debug
            // level.
            String category = originalRequest.headers().get("Category");
            final boolean isLoggingRequest = !StringUtils.isEmpty(category)
                    && category.equals("logging");

            synchronized (loggingObject) {
                if (isLoggingRequest) {
                    Timber.v("LOGGING REQUEST %s on %s :: %s",
                            originalRequest.url(),
                            chain.connection(),
                            bodyToString(originalRequest));
                } else {
                    // The multiline, case-insensitive regex replaces the value on any
                    // Authorization, Pin or cva header line; for example, "cva: abc123" becomes
                    // "cva: [redacted]". Newlines are then indented so later headers line up under
                    // the first.
                    String headersString = originalRequest.headers().toString()
                            .replaceAll("(?im)^(Authorization|Pin|cva): .*$", "$1: [redacted]")
                            .replaceAll("\n", "\n         > ");
                    Timber.d("REQUEST %s %s on %s",
                            originalRequest.method(),
                            originalRequest.url(),
                            chain.connection());

                    Timber.d("    body > %s", bodyToString(originalRequest));
                    Timber.d(" headers > %s--------------", headersString);
                }
            }

            // Timing spans the whole call down the chain. Because t2 is read inside the second
            // lock, it also includes any wait for that lock. Dividing nanoseconds by 1e6 gives
            // milliseconds; for example, 12,345,678 ns logs as 12.3ms.
            long t1 = System.nanoTime();
            final Response response = chain.proceed(originalRequest);

            ResponseBody body = response.body();
            String bodyStr = response.body().string();

            // A body shorter than two characters, such as an empty one, is replaced by "{}" in
            // both the log and the returned response. Callers therefore get at least an empty JSON
            // object.
            if (bodyStr.length() < 2) {
                bodyStr = "{}";
            }

            // The body was consumed above, so the response is rebuilt around a fresh copy.
            Response.Builder newResponseBuilder = response.newBuilder();
            // The new body keeps the original content type but holds the possibly substituted
            // text, encoded by getBytes() with the platform default charset.
            newResponseBuilder.body((ResponseBody.create(body.contentType(), bodyStr.getBytes())));
            final Response newResponse = newResponseBuilder.build();


            synchronized (loggingObject) {
                long t2 = System.nanoTime();
                if (isLoggingRequest) {
                    Timber.v("LOGGING RESPONSE %d for %s in %.1fms",
                            response.code(),
                            response.request().url(),
                            (t2 - t1) / 1e6d);
                } else {
                    Timber.d("RESPONSE %d for %s %s in %.1fms",
                            response.code(),
                            response.request().url(),
                            response.request().method(),
                            (t2 - t1) / 1e6d);

                    Timber.d("    body < %s", bodyStr);
                    Timber.d("         < --------------");
                }
            }

            return newResponse;
        }
    }

    /**
     * The network kinds a switch event can carry; DEFAULT is the starting value.
     */
    public enum NetworkType {
        CELL, DEFAULT
    }

    /**
     * Adds the same session headers as AuthHeadersInterceptor and turns the request into a JSON
     * POST, so whatever body the caller built is replaced.
     */
    public static final class PaymentRequestInterceptor implements Interceptor {
        private String amount;
        private String expiration;
        private String reason;

        /**
         * Values are stored as given and placed into the JSON body of every request this
         * interceptor sees.
         */
        public PaymentRequestInterceptor(String amount, String expiration, String reason) {
            this.amount = amount;
            this.expiration = expiration;
            this.reason = reason;
        }

        @Override
        public Response intercept(final Interceptor.Chain chain) throws IOException {
            String enPin = UserSession.getEncryptedPin();
            String pinKey = null == enPin ? "Pin" : "cva";
            String pin = null == enPin ? UserSession.getPin() : enPin;

            // Name (trimmed by getFullName) and id number come from the session at request time;
            // the rest come from the constructor. Because Gson serializes a HashMap, the key order
            // in the JSON is not fixed.
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("name", UserSession.getFullName());
            dataMap.put("id_number", UserSession.getIdNumber());
            dataMap.put("amount", amount);
            dataMap.put("expiration_date", expiration);
            dataMap.put("reason", reason);

            final Request.Builder builder = chain.request().newBuilder()
                    .header("ClientOS", "android")
                    .header("ClientOSVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .header("Package", ServerSettings.packageName())
                    .header("Msisdn", UserSession.getMsisdn())
                    .header(pinKey, pin)
                    .header("Authorization", UserSession.getAuthToken())
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", AppConfig.userAgent)
                    .header("AppVersion", String.valueOf(2200600))
                    .header("AppVersionName", "2.2.0")
                    .header("Accept", "application/json")
                    .post(
                            RequestBody
                                    .create(MediaType.parse("application/json"), new com.google.gson.Gson().toJson(dataMap))
                    );

            // noCache means the response must not be an unvalidated cached one.
            CacheControl.Builder control = new CacheControl.Builder();
            control.noCache();
            builder.cacheControl(control.build());
            return chain.proceed(
                    builder.build()
            );
        }
    }
}
