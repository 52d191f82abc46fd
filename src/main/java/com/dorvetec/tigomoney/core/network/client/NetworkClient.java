/*
 * Implements ServicesProvider by turning each client stream of NetworkEvents into a Single
 * service. The first client emitted is taken, a Retrofit is found or built for it, and the service
 * interface is created on that Retrofit. Retrofits are cached per client, so repeated calls on the
 * same client share one. A static instance lets code without injection reach the latest
 * NetworkClient.
 */
package com.dorvetec.tigomoney.core.network.client;

import com.dorvetec.tigomoney.core.NetworkEvents;
import com.dorvetec.tigomoney.core.network.api.juvo.JuvoService;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;
import com.dorvetec.tigomoney.data.network.api.services.UnauthorisedService;
import com.dorvetec.tigomoney.helpers.JsonParser;
import com.dorvetec.tigomoney.helpers.ServerSettings;
import com.squareup.moshi.Moshi;

import java.util.Map;
import java.util.WeakHashMap;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services on the clients of NetworkEvents: the authorised service on the
 * client with the auth headers, the others on the client with the basic headers. A new client
 * (after a network switch) gets a new Retrofit instance.
 */
public class NetworkClient implements ServicesProvider {

    /**
     * Set by every constructor call, so the last NetworkClient built is the one getInstance
     * returns.
     */
    private static NetworkClient instance;

    /**
     * Weakly keyed, so a client's Retrofit entry goes away once the client itself is no longer
     * referenced, and replaced clients do not pile up.
     */
    private final Map<OkHttpClient, Retrofit> retrofits = new WeakHashMap<>();

    public NetworkClient(Moshi moshi) {
        // The services read JSON with Gson (helpers.JsonParser); Moshi is not needed by them.
        instance = this;
    }

    /**
     * The client App built last, for the static model.FeeRepository.
     */
    public static synchronized ServicesProvider getInstance() {
        if (instance == null) {
            instance = new NetworkClient(new Moshi.Builder().build());
        }
        return instance;
    }

    @Override
    public Single<AuthorisedService> getAuthorisedService() {
        return create(NetworkEvents.getAuthClientStream(), AuthorisedService.class);
    }

    @Override
    public Single<UnauthorisedService> getUnauthorisedService() {
        return create(NetworkEvents.getNonAuthClientStream(), UnauthorisedService.class);
    }

    @Override
    public Single<JuvoService> getJuvoService() {
        return create(NetworkEvents.getNonAuthClientStream(), JuvoService.class);
    }

    private <T> Single<T> create(Observable<OkHttpClient> clients, Class<T> service) {
        // firstOrError fails with NoSuchElementException if the stream completes without a client.
        // Each subscription subscribes to the stream again, so a later call can receive a newer
        // client.
        return clients.firstOrError().map(client -> retrofit(client).create(service));
    }

    /**
     * synchronized so that two threads asking for the same client build only one Retrofit. The
     * base URL is read once, when a client's Retrofit is built, and the call adapter runs requests
     * on the io scheduler.
     */
    private synchronized Retrofit retrofit(OkHttpClient client) {
        Retrofit retrofit = retrofits.get(client);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ServerSettings.baseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(JsonParser.getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            retrofits.put(client, retrofit);
        }
        return retrofit;
    }
}
