package com.dorvetec.tigomoney.core;

import android.os.Build;

import com.dorvetec.tigomoney.helpers.AppConfig;
import com.dorvetec.tigomoney.helpers.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import m.a.p_2;

import r.a0;
import r.b0;
import r.d0;
import r.g0;
import r.h0;
import r.i0;
import r.i_2;
import r.j0;

/**
 * Client streams are rebuilt on each network switch, along with the header and logging
 * interceptors they share.
 */
public class NetworkEvents {
    private static final long CONNECTION_TIMEOUT_SECONDS = 30;
    private static p_2<d0> sNonAuthClient = null;
    private static p_2<d0> sPicassoClient = null;
    private static p_2<d0> sAuthClient = null;
    /**
     * Starts at DEFAULT, so a new subscriber gets a client at once.
     */
    private static m.a.m0.a<NetworkType> networkEventsBehaviorSubject =
            m.a.m0.a.g(NetworkType.DEFAULT);

    /**
     * Built lazily once and then shared; synchronized so two callers cannot both build it.
     */
    public static synchronized p_2<d0> getAuthClientStream() {
        if (sAuthClient == null) {
            sAuthClient = getNetworkSwitchEvents()
                    .switchMap(networkType -> {

                        // A fresh client for each network type; all three settings take the same
                        // 30-second value.
                        d0.b b = new d0.b();
                        b.a(new NetworkEvents.AuthHeadersInterceptor());
                        b.a(new NetworkEvents.LoggingInterceptor());

                        b.d(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        b.e(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        b.f(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        return p_2.just(b.b());
                    })
                    .serialize()
                    .subscribeOn(m.a.l0.a.b())
                    .unsubscribeOn(m.a.l0.a.a());
        }

        return sAuthClient;
    }

    private static p_2<NetworkType> getNetworkSwitchEvents() {
        // distinct drops any type seen before, not only repeats in a row: after DEFAULT and then
        // CELL, later switches emit nothing.
        return networkEventsBehaviorSubject.distinct();
    }

    public static synchronized p_2<d0> getNonAuthClientStream() {
        if (sNonAuthClient == null) {
            sNonAuthClient = getNetworkSwitchEvents()
                    .switchMap(networkType -> {

                        d0.b b = new d0.b();
                        b.a(new NetworkEvents.BasicHeadersInterceptor());
                        b.a(new NetworkEvents.LoggingInterceptor());

                        b.d(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        b.e(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        b.f(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS);

                        return p_2.just(b.b());
                    })
                    .serialize()
                    .subscribeOn(m.a.l0.a.b())
                    .unsubscribeOn(m.a.l0.a.a());
        }

        return sNonAuthClient;
    }

    /**
     * Works on a copy so the original request is left untouched; I/O failure or a null along the
     * way returns fixed text.
     */
    private static String bodyToString(final g0 request) {
        try {
            final g0 copy = request.h().b();
            final s.c buffer = new s.c();
            copy.a().writeTo(buffer);
            return buffer.j0();
        } catch (final IOException e) {
            return "did not work";
        } catch (final NullPointerException e) {
            return "null";
        }

    }

    public static void sendNetworkSwitchEvent(NetworkType networkType) {
        u.a.a.a("Network state changed to %s", networkType.name());
        networkEventsBehaviorSubject.onNext(networkType);
    }

    private static final class AuthHeadersInterceptor implements a0 {
        @Override
        public i0 intercept(final a0.a chain) throws IOException {
            // When an encrypted pin exists it is sent as "cva"; otherwise the plain pin is sent as
            // "Pin".
            String enPin = UserSession.getEncryptedPin();
            String pinKey = null == enPin ? "Pin" : "cva";
            String pin = null == enPin ? UserSession.getPin() : enPin;

            final g0 request = chain.request();
            // The names Authorization, Pin and cva must stay in step with the redaction pattern in
            // LoggingInterceptor.
            final g0.a builder = request.h()
                    .d("ClientOS", "android")
                    .d("ClientOSVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .d("Package", l.d.a.d())
                    .d("Msisdn", UserSession.getMsisdn())
                    .d(pinKey, pin)
                    .d("Authorization", UserSession.getAuthToken())
                    .h("User-Agent")
                    .a("User-Agent", AppConfig.userAgent)
                    .d("AppVersion", String.valueOf(2200600))
                    .d("AppVersionName", "2.2.0")
                    .d("Accept", "application/json");

            return chain.e(
                    builder.b()
            );
        }
    }

    //For requests that a non authenticated user can make, we don't add auth headers
    private static final class BasicHeadersInterceptor implements a0 {
        @Override
        public i0 intercept(final a0.a chain) throws IOException {

            final g0.a builder = chain.request().h()
                    .d("ClientOS", "android")
                    .d("ClientOSVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .d("Package", l.d.a.d())
                    .h("User-Agent")
                    .a("User-Agent", AppConfig.userAgent)
                    .d("AppVersion", String.valueOf(2200600))
                    .d("AppVersionName", "2.2.0")
                    .d("Accept", "application/json");

            return chain.e(
                    builder.b()
            );
        }
    }

    static final class LoggingInterceptor implements a0 {

        @Override
        public i0 intercept(final a0.a chain) throws IOException {
            // One class-wide lock keeps each request's log lines together across threads.
            final Object loggingObject = NetworkEvents.class;

            g0 originalRequest = chain.request();

            // Requests tagged with Category "logging" get the shorter log form below.
            String isLogging = originalRequest.e().c("Category");
            final boolean isLoggingRequest = !StringUtils.isEmpty(isLogging)
                    && isLogging.equals("logging");

            synchronized (loggingObject) {
                if (isLoggingRequest) {
                    u.a.a.i("LOGGING REQUEST %s on %s :: %s",
                            originalRequest.j(),
                            chain.a(),
                            bodyToString(originalRequest));
                } else {
                    // Credential header values are masked; the multiline flag lets ^ and $ match
                    // each header line.
                    String headersString = originalRequest.e().toString()
                            .replaceAll("(?im)^(Authorization|Pin|cva): .*$", "$1: [redacted]")
                            .replaceAll("\n", "\n         > ");
                    u.a.a.a("REQUEST %s %s on %s",
                            originalRequest.g(),
                            originalRequest.j(),
                            chain.a());

                    u.a.a.a("    body > %s", bodyToString(originalRequest));
                    u.a.a.a(" headers > %s--------------", headersString);
                }
            }

            // Timing covers only the network call, not the request logging above.
            long t1 = System.nanoTime();
            final i0 response = chain.e(originalRequest);

            j0 body = response.a();
            String bodyStr = response.a().string();

            // A body under two characters, empty for example, is replaced by "{}" so later readers
            // get an empty JSON object.
            if (bodyStr.length() < 2) {
                bodyStr = "{}";
            }

            // The body was consumed above, so the response is rebuilt around a fresh copy.
            i0.a newResponseBuilder = response.e0();
            newResponseBuilder.b((j0.create(body.contentType(), bodyStr.getBytes())));
            final i0 newResponse = newResponseBuilder.c();


            synchronized (loggingObject) {
                long t2 = System.nanoTime();
                if (isLoggingRequest) {
                    u.a.a.i("LOGGING RESPONSE %d for %s in %.1fms",
                            response.o(),
                            response.i0().j(),
                            (t2 - t1) / 1e6d);
                } else {
                    u.a.a.a("RESPONSE %d for %s %s in %.1fms",
                            response.o(),
                            response.i0().j(),
                            response.i0().g(),
                            (t2 - t1) / 1e6d);

                    u.a.a.a("    body < %s", bodyStr);
                    u.a.a.a("         < --------------");
                }
            }

            // Callers get the rebuilt response, since the original body has already been read.
            return newResponse;
        }
    }

    public enum NetworkType {
        CELL, DEFAULT
    }

    /**
     * Adds the auth headers and replaces the request body with a JSON payment description.
     */
    public static final class PaymentRequestInterceptor implements a0 {
        private String amount;
        private String expiration;
        private String reason;

        public PaymentRequestInterceptor(String amount, String expiration, String reason) {
            this.amount = amount;
            this.expiration = expiration;
            this.reason = reason;
        }

        @Override
        public i0 intercept(final a0.a chain) throws IOException {
            String enPin = UserSession.getEncryptedPin();
            String pinKey = null == enPin ? "Pin" : "cva";
            String pin = null == enPin ? UserSession.getPin() : enPin;

            // HashMap order means the JSON field order is not fixed; unset session fields go in as
            // null values.
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("name", UserSession.getFullName());
            dataMap.put("id_number", UserSession.getIdNumber());
            dataMap.put("amount", amount);
            dataMap.put("expiration_date", expiration);
            dataMap.put("reason", reason);

            final g0 request = chain.request();
            final g0.a builder = request.h()
                    .d("ClientOS", "android")
                    .d("ClientOSVersion", String.valueOf(Build.VERSION.SDK_INT))
                    .d("Package", l.d.a.d())
                    .d("Msisdn", UserSession.getMsisdn())
                    .d(pinKey, pin)
                    .d("Authorization", UserSession.getAuthToken())
                    .h("User-Agent")
                    .a("User-Agent", AppConfig.userAgent)
                    .d("AppVersion", String.valueOf(2200600))
                    .d("AppVersionName", "2.2.0")
                    .d("Accept", "application/json")
                    .g(
                            h0
                                    .create(b0.d("application/json"), new l.b.c.f().s(dataMap))
                    );

            i_2.a control = new i_2.a();
            control.c();
            builder.c(control.a());
            return chain.e(
                    builder.b()
            );
        }
    }
}
