/*
 * Wraps InAppBillingService for the app. It tells subscribers whether billing is supported, checks
 * which product ids are owned and broadcasts the results, launches the purchase screen and turns
 * its result into a Purchase, and reads product details. Ownership checks are posted to the main
 * looper, so subscribers hear about them there.
 */
package com.selrorex.model.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class BillingUseCase {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final List<Subscriber> subscribers = new ArrayList<>();
    private final String deviceId;

    public BillingUseCase(@NonNull Context context, @NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    public void subscribe(@NonNull Subscriber subscriber) {
        subscribers.add(subscriber);
        // A new subscriber hears at once whether billing is supported, while purchase results only
        // arrive from later checks.
        subscriber.onBillingSupported(isSupported());
    }

    public void unsubscribe(@NonNull Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean isSupported() {
        return InAppBillingService.isBillingSupported();
    }

    public void checkSubscription(@NonNull String[] ids) {
        // Subscriptions and one-time purchases go through the same check.
        check(ids);
    }

    public void checkPurchase(@NonNull String[] ids) {
        check(ids);
    }

    // Every id is reported, bought or not, so a lapsed subscription reaches the subscribers too.
    private void check(@NonNull final String[] ids) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Holds one entry per id, in input order, so an empty id array still notifies
                // subscribers, with an empty array.
                Purchase[] purchases = new Purchase[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    String token = InAppBillingService.getPurchaseToken(ids[i]);
                    // An id counts as bought exactly when the service returns a token for it.
                    purchases[i] = new Purchase(ids[i], token, token != null);
                }
                // Iterates over a copy, so subscribers can unsubscribe during the callback.
                for (Subscriber subscriber : new ArrayList<>(subscribers)) {
                    subscriber.onBillingPurchase(purchases);
                }
            }
        });
    }

    public void subscription(@NonNull Activity activity, @NonNull String productId, int requestCode) {
        buy(activity, productId, requestCode);
    }

    public void purchase(@NonNull Activity activity, @NonNull String productId, int requestCode) {
        buy(activity, productId, requestCode);
    }

    // The purchase screen answers in the activity's onActivityResult, which hands the data to onBillingResult.
    private void buy(@NonNull Activity activity, @NonNull String productId, int requestCode) {
        // The deviceId given at construction goes into every buy intent.
        activity.startActivityForResult(InAppBillingService.getBuyIntent(productId, deviceId), requestCode);
    }

    @Nullable
    public Purchase onBillingResult(@Nullable Intent data) {
        // A null intent, or one without a product id, yields no Purchase at all.
        if (data == null || !data.hasExtra(InAppBillingService.EXTRA_PRODUCT_ID)) {
            return null;
        }
        String token = data.getStringExtra(InAppBillingService.EXTRA_PURCHASE_TOKEN);
        // Counts as bought only when there is a token and the response code equals RESPONSE_OK. A
        // missing code defaults to RESPONSE_USER_CANCELED, so a token without a code is reported
        // as not purchased.
        return new Purchase(data.getStringExtra(InAppBillingService.EXTRA_PRODUCT_ID), token,
                token != null && InAppBillingService.RESPONSE_OK
                        == data.getIntExtra(InAppBillingService.EXTRA_RESPONSE_CODE, InAppBillingService.RESPONSE_USER_CANCELED));
    }

    @Nullable
    public Product[] getPurchaseDetails(@NonNull String productId) {
        String details = InAppBillingService.getProductDetails(productId);
        // A single JSON answer becomes a one-element array, and missing details give null rather
        // than an empty array.
        return details != null ? new Product[]{gson.fromJson(details, Product.class)} : null;
    }

    public interface Subscriber {
        /**
         * Also called once, immediately, from subscribe.
         */
        void onBillingSupported(boolean supported);

        /**
         * Receives one entry per checked id, bought or not.
         */
        void onBillingPurchase(@NonNull Purchase[] purchases);
    }
}
