/*
 * Builds account requests against the domain held by the base class. Every URL carries the userId
 * query parameter. Some endpoints return a parsed User. Others return only a response status
 * through the base class's status helper. Purchases are sent as a JSON array.
 */
package com.selrorex.model.user;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selrorex.crypt.Crypt;
import com.selrorex.model.QueryParam;
import com.selrorex.model.RemoteRepository;
import com.selrorex.model.ResponseCallback;
import com.selrorex.model.billing.Purchase;

import okhttp3.HttpUrl;

public final class UserRemoteRepository extends RemoteRepository {

    private final Gson gson = new Gson();
    /**
     * Kept here, not passed to the base class, and added to every URL this class builds.
     */
    private final String userId;

    public UserRemoteRepository(@NonNull Crypt crypt, String appName, String deviceId, String os, String device,
                                String userId, String version, QueryParam<String> tags, QueryParam<Long> connectedSeconds) {
        super(crypt, appName, deviceId, os, device, version, tags, connectedSeconds);
        this.userId = userId;
    }

    public void user(@NonNull ResponseCallback<User> callback) {
        // GET on the "user" path. The body is parsed into a User with this class's Gson.
        call(get(url("user")), gson, User.class, callback);
    }

    public void referrer(@NonNull String referrerUserId, @NonNull ResponseCallback<Integer> callback) {
        // Posts the referrer's user id as the body. The callback gets only an Integer status.
        status(post(url("referrer"), referrerUserId), callback);
    }

    public void installReferrer(@NonNull String referrer, @NonNull ResponseCallback<Integer> callback) {
        // Posts the referrer text as-is. The callback gets only an Integer status.
        status(post(url("install_referrer"), referrer), callback);
    }

    public void subscription(@NonNull Purchase[] purchases, @NonNull ResponseCallback<User> callback) {
        // Posts the purchases and expects the updated User back.
        call(post(url("subscription"), toJson(purchases)), gson, User.class, callback);
    }

    public void purchase(@NonNull Purchase[] purchases, @NonNull ResponseCallback<Integer> callback) {
        // Same body as subscription, but only the status is returned.
        status(post(url("purchase"), toJson(purchases)), callback);
    }

    @NonNull
    private HttpUrl.Builder url(@NonNull String path) {
        // Reads the domain on each call, so a domain changed later applies to the next request.
        return url(getDomain(), path).addQueryParameter("userId", userId);
    }

    @NonNull
    private String toJson(@NonNull Purchase[] purchases) {
        // Example: one purchase becomes [{"id":...,"purchased":true,"token":...}]. An empty array
        // becomes "[]".
        JsonArray array = new JsonArray();
        for (Purchase purchase : purchases) {
            JsonObject object = new JsonObject();
            object.addProperty("id", purchase.getId());
            object.addProperty("purchased", purchase.isPurchased());
            object.addProperty("token", purchase.getToken());
            array.add(object);
        }
        return array.toString();
    }
}
