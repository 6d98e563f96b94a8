/*
 * Base for the app's HTTP repositories. url builds an address under a domain with the identity
 * parameters, get and post wrap it in a request, and call or status send it on one shared OkHttp
 * client. The answer arrives on an OkHttp worker thread, and each success and error is posted
 * through handler before any callback runs. The typed call layers Gson parsing over the string
 * call, so a subclass names only the path and the result type.
 */
package com.selrorex.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selrorex.crypt.Crypt;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// Requests carry the app's identity as query parameters; bodies both ways are encrypted with Crypt.
// Results reach the callbacks on the main looper.
public abstract class RemoteRepository {

    /**
     * All repositories share this client, so they share one connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");

    private final Crypt crypt;
    private final String appName;
    private final String deviceId;
    private final String os;
    private final String device;
    private final String version;
    private final QueryParam<String> tags;
    private final QueryParam<Long> connectedSeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private String domain;

    protected RemoteRepository(@NonNull Crypt crypt, String appName, String deviceId, @Nullable String os,
                               @Nullable String device, @Nullable String version,
                               @Nullable QueryParam<String> tags, @Nullable QueryParam<Long> connectedSeconds) {
        this.crypt = crypt;
        this.appName = appName;
        this.deviceId = deviceId;
        this.os = os;
        this.device = device;
        this.version = version;
        this.tags = tags;
        this.connectedSeconds = connectedSeconds;
    }

    public void setDomain(@Nullable String domain) {
        this.domain = domain;
    }

    @Nullable
    protected String getDomain() {
        return domain;
    }

    @NonNull
    protected HttpUrl.Builder url(@NonNull String domain, @NonNull String path) {
        // HttpUrl.get throws IllegalArgumentException unless the domain is a full http or https
        // URL. addPathSegments splits on slashes, so a/b adds two segments.
        HttpUrl.Builder builder = HttpUrl.get(domain).newBuilder().addPathSegments(path);
        builder.addQueryParameter("appName", appName);
        builder.addQueryParameter("deviceId", deviceId);
        builder.addQueryParameter("os", os);
        builder.addQueryParameter("device", device);
        builder.addQueryParameter("version", version);
        // getValue is read for each request, so each URL carries the current tags and connected
        // time.
        if (tags != null) {
            builder.addQueryParameter("tags", tags.getValue());
        }
        if (connectedSeconds != null) {
            // A value of 90 adds connectedSeconds=90; String.valueOf writes a null value as the
            // text null.
            builder.addQueryParameter("connectedSeconds", String.valueOf(connectedSeconds.getValue()));
        }
        return builder;
    }

    @NonNull
    protected Request get(@NonNull HttpUrl.Builder url) {
        return new Request.Builder().url(url.build()).build();
    }

    @NonNull
    protected Request post(@NonNull HttpUrl.Builder url, @NonNull String body) {
        // The body is encrypted here, so callers pass plain text.
        return new Request.Builder().url(url.build()).post(RequestBody.create(TEXT, crypt.encrypt(body))).build();
    }

    // Delivers the decrypted body of a 2xx answer; anything else is an error.
    protected void call(@NonNull Request request, @NonNull final ResponseCallback<String> callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful covers codes 200 to 299. A 404, for example, becomes an
                    // IOException that names the code and the URL.
                    if (!response.isSuccessful()) {
                        error(callback, new IOException("HTTP " + response.code() + " " + call.request().url()));
                        return;
                    }
                    // string() reads the whole body and may throw an IOException, which is handled
                    // below. decrypt returns null for text it cannot decrypt.
                    final String body = crypt.decrypt(response.body().string());
                    if (body == null) {
                        error(callback, new IOException("Undecryptable body from " + call.request().url()));
                        return;
                    }
                    // Decryption stays on the worker thread; only the delivery is posted.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (IOException e) {
                    error(callback, e);
                } finally {
                    // Runs on every path, including the early returns and the catch.
                    response.close();
                }
            }
        });
    }

    protected <T> void call(@NonNull Request request, @NonNull final Gson gson, @NonNull final Type type,
                            @NonNull final ResponseCallback<T> callback) {
        // This wrapper already runs on the main looper, so Gson parsing runs there too.
        call(request, new ResponseCallback<String>() {
            @Override
            public void onError(@NonNull Throwable throwable) {
                callback.onError(throwable);
            }

            @Override
            public void onSuccess(@NonNull String json) {
                T result;
                try {
                    result = gson.fromJson(json, type);
                } catch (JsonParseException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    // Delivers the HTTP status code of the answer.
    protected void status(@NonNull Request request, @NonNull final ResponseCallback<Integer> callback) {
        // Any answer counts as success, including 4xx and 5xx codes; only a transport failure
        // reaches onError.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // The body is never read, so the response is closed at once; its code can still be
                // read afterwards.
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response.code());
                    }
                });
            }
        });
    }

    /**
     * All failure paths go through here, so onError also runs on the main looper.
     */
    private void error(@NonNull final ResponseCallback<?> callback, @NonNull final Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(throwable);
            }
        });
    }
}
