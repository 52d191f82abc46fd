/*
 * Runs a JDK HttpServer on the host from ServerSettings' base URL, on a port the system picks, and
 * answers every path with one status and body. The same object serves as the ServicesProvider, so
 * each service built on it sends its requests to this server. status and body are volatile because
 * the server's handler thread reads what the test thread writes through reply.
 */
package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.core.network.api.juvo.JuvoService;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;
import com.dorvetec.tigomoney.data.network.api.services.UnauthorisedService;
import com.dorvetec.tigomoney.helpers.JsonParser;
import com.dorvetec.tigomoney.helpers.ServerSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import io.reactivex.Single;
import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Test HTTP server, on the host of the app's base-URL setting, that answers every request with the
 * status and body last set by reply(), and the services built on it the way NetworkClient builds
 * them (calls run on the caller's thread).
 */
public final class StatusServer implements ServicesProvider {

    private final HttpServer http;
    private final Retrofit retrofit;
    /**
     * Until reply is called, every request gets 200 with no body.
     */
    private volatile int status = 200;
    private volatile byte[] body = new byte[0];
    private boolean stopped;

    public StatusServer() throws IOException {
        HttpUrl base = HttpUrl.parse(ServerSettings.baseUrl());
        // Port 0 lets the system choose a free port, which is read back below; backlog 0 means the
        // system default.
        http = HttpServer.create(new InetSocketAddress(base.host(), 0), 0);
        http.createContext("/", this::answer);
        http.start();
        // Keeps the scheme, host and path of the app's base URL and swaps in the chosen port, so
        // the services' relative paths resolve as they do in the app.
        retrofit = new Retrofit.Builder()
                .baseUrl(base.newBuilder().port(http.getAddress().getPort()).build())
                .addConverterFactory(GsonConverterFactory.create(JsonParser.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public StatusServer reply(int status, String body) {
        this.status = status;
        this.body = body.getBytes(StandardCharsets.UTF_8);
        return this;
    }

    /** After this every call fails to connect, as with a server that is down. */
    public void stop() {
        // The flag makes a second stop do nothing, so a test may stop the server early and the
        // @After stop still runs.
        if (!stopped) {
            stopped = true;
            http.stop(0);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            // Reads the request body to its end before answering, so the client has finished
            // sending when the reply starts.
            while (in.read() != -1) { }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // A length of -1 tells HttpServer that no body follows; otherwise the exact byte count is
        // sent.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    @Override
    public Single<AuthorisedService> getAuthorisedService() {
        // Single.just creates the service when this method is called, and every subscriber gets
        // that same instance.
        return Single.just(retrofit.create(AuthorisedService.class));
    }

    @Override
    public Single<UnauthorisedService> getUnauthorisedService() {
        return Single.just(retrofit.create(UnauthorisedService.class));
    }

    @Override
    public Single<JuvoService> getJuvoService() {
        return Single.just(retrofit.create(JuvoService.class));
    }
}
