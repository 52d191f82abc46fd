/*
 * Each getter returns a Single that yields its Retrofit service when subscribed, so callers
 * flatMap their request onto it.
 */
package com.dorvetec.tigomoney.data.network.api;

import com.dorvetec.tigomoney.core.network.api.juvo.JuvoService;
import com.dorvetec.tigomoney.data.network.api.services.AuthorisedService;
import com.dorvetec.tigomoney.data.network.api.services.UnauthorisedService;

import io.reactivex.Single;

/**
 * Hands out the Retrofit services, each built on the current OkHttp client.
 */
public interface ServicesProvider {

    Single<AuthorisedService> getAuthorisedService();

    Single<UnauthorisedService> getUnauthorisedService();

    Single<JuvoService> getJuvoService();
}
