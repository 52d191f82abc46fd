package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.ApiError2;
import com.dorvetec.tigomoney.model.ApiError;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.helpers.JsonParser;

import androidx.arch.core.util.Function;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import com.google.gson.JsonSyntaxException;

import io.reactivex.SingleSource;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Base for remote services. It turns every failure into an ApiError2 with a negative code, and a
 * per-call verifier can override the HTTP status mapping.
 */
public class BaseRemoteService {

    protected final ServicesProvider serviceProvider;

    public BaseRemoteService(ServicesProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * An ApiError2 passes through unchanged, so an error that is already mapped is not wrapped
     * twice. Other cases: connection failure gives -4, NullPointerException gives -5, and anything
     * else gives -2.
     */
    Observable handleError(Throwable e, Function<HttpException, Observable> verifier) {
        if (e instanceof ApiError2) {
            return Observable.error(e);
        } else if (e instanceof HttpException) {
            return handleRestError((HttpException) e, verifier);
        } else if (e instanceof IOException | e instanceof SSLHandshakeException) {
            Timber.tag(tag()).w(e, "Server unavailable");
            return Observable.error(new ApiError2(-4, e.getMessage(), e));
        } else if (e instanceof NullPointerException) {
            Timber.tag(tag()).w(e, "Null migration error occurred");
            return Observable.error(
                    new ApiError2(-5, e.getMessage(), e)
            );
        } else {
            Timber.tag(tag()).w(e, "Unexpected error occurred");
            return Observable.error(new ApiError2(-2, e.getMessage(), e));
        }
    }

    // The verifier may map the error itself; otherwise the status code decides
    private Observable handleRestError(HttpException exception, Function<HttpException, Observable> verifier) {
        Observable mapped =
                verifier != null ? verifier.apply(exception) : null;
        return mapped != null ? mapped : handleRestError(exception);
    }

    private Observable handleRestError(HttpException exception) {
        int code;
        // Default table: 401 gives -1, 403 gives -6, 503 gives -3, and any other status is logged
        // and gives -2. Services can replace the 403 mapping through a verifier.
        switch (exception.code()) {
            case 401: {
                code = -1;
                break;
            }
            case 403: {
                code = -6;
                break;
            }
            case 503: {
                code = -3;
                break;
            }
            default: {
                Timber.tag(tag()).w(exception, "Unhandled http status error occurred");
                code = -2;
                break;
            }
        }
        return Observable.error(createError(code, exception));
    }

    protected final ApiError2 createError(int code, HttpException exception) {
        ApiError errorDetails = convert(exception);
        // A missing or unparseable body still yields an ApiError2 with the code, just without
        // details.
        if (errorDetails == null) {
            return new ApiError2(code, "Empty or invalid error body", exception);
        }
        return new ApiError2(code, exception.message(), exception, errorDetails);
    }

    private ApiError convert(HttpException exception) {
        Response<?> response = exception.response();
        return response != null ? convert(response.errorBody()) : null;
    }

    private ApiError convert(ResponseBody body) {
        // Stays "Undefined" in the log when body.string() itself throws, because raw is assigned
        // only after the read.
        String raw = "Undefined";
        if (body != null) {
            try {
                raw = body.string();
                return JsonParser.getGson().fromJson(raw, ApiError.class);
            } catch (IOException | JsonSyntaxException e) {
                Timber.tag(tag()).w(e, "Wrong error body have been retrieved from server.\nError body: %s\nEndpoint", raw);
            }
        }
        return null;
    }

    /**
     * The three overloads apply the same mapping to each stream kind. The Single form is derived
     * from the error Observable with firstOrError, and the Completable form with ignoreElements.
     */
    protected final Completable handleErrors(Completable o, Function<HttpException, Observable> verifier) {
        return o.onErrorResumeNext(throwable -> handleErrorCompletable(verifier, throwable));
    }

    protected final <T> Observable<T> handleErrors(Observable<T> o, Function<HttpException, Observable> verifier) {
        return o.onErrorResumeNext((Throwable throwable) -> handleErrorObservable(verifier, throwable));
    }

    protected final <T> Single<T> handleErrors(Single<T> o, Function<HttpException, Observable> verifier) {
        return o.onErrorResumeNext(throwable -> handleErrorSingle(verifier, throwable));
    }

    protected String tag() {
        return getClass().getSimpleName();
    }

    private ObservableSource handleErrorObservable(Function<HttpException, Observable> verifier, Throwable throwable) throws Exception {
        return handleError(throwable, verifier);
    }

    private SingleSource handleErrorSingle(Function<HttpException, Observable> verifier, Throwable throwable) throws Exception {
        return handleError(throwable, verifier).firstOrError();
    }

    private CompletableSource handleErrorCompletable(Function<HttpException, Observable> verifier, Throwable throwable) throws Exception {
        return handleError(throwable, verifier).ignoreElements();
    }
}
