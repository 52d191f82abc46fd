package com.dorvetec.tigomoney.model.remote;

import com.dorvetec.tigomoney.model.ApiError;
import com.dorvetec.tigomoney.data.model.ErrorDetails;
import com.dorvetec.tigomoney.data.network.api.ServicesProvider;
import com.dorvetec.tigomoney.helpers.JsonParser;

import j.b.a.c.a;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import l.b.c.t_2;

import m.a.a0;
import m.a.b;
import m.a.f;
import m.a.p_2;
import m.a.u_2;
import m.a.y;

import r.j0;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Base for remote services. It turns every failure into an ApiError with a negative code, and a
 * per-call verifier can override the HTTP status mapping.
 */
public class BaseRemoteService {

    protected final ServicesProvider serviceProvider;

    public BaseRemoteService(ServicesProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * An ApiError passes through unchanged, so an error that is already mapped is not wrapped
     * twice. Other cases: connection failure gives -4, NullPointerException gives -5, and anything
     * else gives -2.
     */
    p_2 handleError(Throwable e, a<HttpException, p_2> verifier) {
        if (e instanceof ApiError) {
            return p_2.error(e);
        } else if (e instanceof HttpException) {
            return handleRestError((HttpException) e, verifier);
        } else if (e instanceof IOException | e instanceof SSLHandshakeException) {
            u.a.a.h(tag()).p(e, "Server unavailable");
            return p_2.error(new ApiError(-4, e.getMessage(), e));
        } else if (e instanceof NullPointerException) {
            u.a.a.h(tag()).p(e, "Null migration error occurred");
            return p_2.error(
                    new ApiError(-5, e.getMessage(), e)
            );
        } else {
            u.a.a.h(tag()).p(e, "Unexpected error occurred");
            return p_2.error(new ApiError(-2, e.getMessage(), e));
        }
    }

    // The verifier may map the error itself; otherwise the status code decides
    private p_2 handleRestError(HttpException exception, a<HttpException, p_2> verifier) {
        p_2 token =
                verifier != null ? verifier.apply(exception) : null;
        return token != null ? token : handleRestError(exception);
    }

    private p_2 handleRestError(HttpException exception) {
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
                u.a.a.h(tag()).p(exception, "Unhandled http status error occurred");
                code = -2;
                break;
            }
        }
        return p_2.error(createError(code, exception));
    }

    protected final ApiError createError(int code, HttpException exception) {
        ErrorDetails errorDetails = convert(exception);
        // A missing or unparseable body still yields an ApiError with the code, just without
        // details.
        if (errorDetails == null) {
            return new ApiError(code, "Empty or invalid error body", exception);
        }
        return new ApiError(code, exception.message(), exception, errorDetails);
    }

    private ErrorDetails convert(HttpException exception) {
        Response<?> response = exception.response();
        return response != null ? convert(response.errorBody()) : null;
    }

    private ErrorDetails convert(j0 body) {
        // Stays "Undefined" in the log when body.string() itself throws, because raw is assigned
        // only after the read.
        String raw = "Undefined";
        if (body != null) {
            try {
                String string = raw = body.string();
                return JsonParser.getGson().j(string, ErrorDetails.class);
            } catch (IOException | t_2 e) {
                u.a.a.h(tag()).p(e, "Wrong error body have been retrieved from server.\nError body: %s\nEndpoint", raw);
            }
        }
        return null;
    }

    /**
     * The three overloads apply the same mapping to each stream kind. The Single form is derived
     * from the error p_2 with firstOrError, and the Completable form with ignoreElements.
     */
    protected final b handleErrors(b o, a<HttpException, p_2> verifier) {
        return o.v(throwable -> handleErrorCompletable(verifier, throwable));
    }

    protected final <T> p_2<T> handleErrors(p_2<T> o, a<HttpException, p_2> verifier) {
        return o.onErrorResumeNext(throwable -> handleErrorObservable(verifier, throwable));
    }

    protected final <T> y<T> handleErrors(y<T> o, a<HttpException, p_2> verifier) {
        return o.t(throwable -> handleErrorSingle(verifier, throwable));
    }

    protected String tag() {
        return getClass().getSimpleName();
    }

    private u_2 handleErrorObservable(a<HttpException, p_2> verifier, Throwable throwable) throws Exception {
        return handleError(throwable, verifier);
    }

    private a0 handleErrorSingle(a<HttpException, p_2> verifier, Throwable throwable) throws Exception {
        return handleError(throwable, verifier).firstOrError();
    }

    private f handleErrorCompletable(a<HttpException, p_2> verifier, Throwable throwable) throws Exception {
        return handleError(throwable, verifier).ignoreElements();
    }
}
