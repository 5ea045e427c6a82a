package com.Miteren.TheMiteRen.network;

import com.Miteren.TheMiteRen.callback.ResultCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Callback of the API calls. Subclasses override the hooks: onResponse (a 2xx answer; by default
 * it calls onSuccess), onError (any other answer; by default it tells the ResultCallback
 * onError with the server's message) and onFailure (no answer; by default the ResultCallback's
 * onFailure). The service's calls (see DISPATCH) hand a response to deliver(), which runs the hook
 * and, for a 2xx answer, then tells the ResultCallback onSuccess, onResult and onComplete - also
 * when a subclass's onResponse does not call super.
 */
public class ApiCallback<T> implements Callback<T> {
    protected final ResultCallback callback;

    public ApiCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Reached only for calls built through DISPATCH. A call made without that adapter goes
     * straight to onResponse for every status, and the ResultCallback's onSuccess, onResult and
     * onComplete never run.
     */
    final void deliver(Call<T> call, Response<T> response) {
        // A non-2xx answer runs onError alone; the listener gets none of the completion calls.
        if (!response.isSuccessful()) {
            onError(call, response);
            return;
        }
        // The hook runs first, so anything it saves or sets is in place before the listener hears
        // of success.
        onResponse(call, response);
        callback.onSuccess();
        callback.onResult();
        callback.onComplete();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onSuccess(call, response);
    }

    public void onSuccess(Call<T> call, Response<T> response) {
    }

    public void onError(Call<T> call, Response<T> response) {
        callback.onError(errorMessage(response));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        callback.onFailure(t.getMessage());
    }

    /** The "message" of the server's JSON error body, else the HTTP status text. */
    private String errorMessage(Response<T> response) {
        try {
            // string() consumes the error body, so it can be read only once. A body that is not a
            // JSON object throws here and falls through to the status text.
            JsonElement message = new JsonParser().parse(response.errorBody().string()).getAsJsonObject().get("message");
            if (message != null && !message.isJsonNull()) {
                return message.getAsString();
            }
        } catch (IOException | RuntimeException e) {
            // not a JSON object: the status text stays
        }
        return response.message();
    }

    /** Retrofit call adapter (added by api.ClientModule) whose calls pass responses to deliver(). */
    public static final CallAdapter.Factory DISPATCH = new CallAdapter.Factory() {
        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try the next factory for return types other than Call.
            if (getRawType(returnType) != Call.class) {
                return null;
            }
            // This is the adapter Retrofit would otherwise pick; this factory only wraps the calls
            // it makes.
            CallAdapter<Object, Call<Object>> next = (CallAdapter<Object, Call<Object>>) retrofit.nextCallAdapter(this, returnType, annotations);
            return new CallAdapter<Object, Call<Object>>() {
                @Override
                public Type responseType() {
                    return next.responseType();
                }

                @Override
                public Call<Object> adapt(Call<Object> call) {
                    return new DispatchingCall<>(next.adapt(call));
                }
            };
        }
    };

    private static final class DispatchingCall<T> implements Call<T> {
        private final Call<T> delegate;

        DispatchingCall(Call<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void enqueue(Callback<T> callback) {
            // Only ApiCallback callbacks are routed through deliver(); any other callback gets
            // Retrofit's raw responses.
            delegate.enqueue(!(callback instanceof ApiCallback) ? callback : new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    ((ApiCallback<T>) callback).deliver(call, response);
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    callback.onFailure(call, t);
                }
            });
        }

        @Override
        public Response<T> execute() throws IOException {
            // Synchronous calls bypass deliver(): no hooks run and every status comes back as is.
            return delegate.execute();
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @Override
        public Call<T> clone() {
            // The clone is wrapped again so it still dispatches.
            return new DispatchingCall<>(delegate.clone());
        }

        @Override
        public Request request() {
            return delegate.request();
        }
    }
}
