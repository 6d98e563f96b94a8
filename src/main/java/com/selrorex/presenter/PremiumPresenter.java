/*
 * Loads the premium products for PremiumView. subscribe shows loading, then a background AsyncTask
 * reads the product details for each configured premium id. The combined result reaches the view
 * on the main thread. unsubscribe cancels the pending load, and subscription opens the
 * subscription screen for the chosen product.
 */
package com.selrorex.presenter;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.view.PremiumView;
import com.selrorex.view.SubscriptionView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PremiumPresenter {

    private final PremiumView view;
    private final BillingUseCase billingUseCase;
    private final ConfigUseCase configUseCase;
    /**
     * The load in flight; null before subscribe and after unsubscribe.
     */
    @Nullable
    private AsyncTask<Void, Void, Product[]> task;

    public PremiumPresenter(@NonNull PremiumView view, @NonNull BillingUseCase billingUseCase,
                            @NonNull ConfigUseCase configUseCase) {
        this.view = view;
        this.billingUseCase = billingUseCase;
        this.configUseCase = configUseCase;
    }

    public void subscribe(@NonNull final PremiumView view) {
        view.onShowLoading();
        // The ids are read on the calling thread before the task starts, so the task uses the
        // config as it was at subscribe.
        final String[] ids = configUseCase.getConfig().getBillingConfig().getPremiumIds();
        // getPurchaseDetails may block, so the products are read off the main thread.
        task = new AsyncTask<Void, Void, Product[]>() {
            @Override
            protected Product[] doInBackground(Void... params) {
                List<Product> products = new ArrayList<>();
                if (ids != null) {
                    for (String id : ids) {
                        Product[] details = billingUseCase.getPurchaseDetails(id);
                        if (details != null) {
                            // One id can yield several products, and all of them are kept in id
                            // order.
                            Collections.addAll(products, details);
                        }
                    }
                }
                // An empty result becomes null rather than an empty array. For example, ids {a,b}
                // where a gives two products and b gives null produce an array of 2, while null
                // ids or no details at all give null.
                return products.isEmpty() ? null : products.toArray(new Product[products.size()]);
            }

            @Override
            protected void onPostExecute(Product[] products) {
                // Uses the view passed to subscribe, captured as final, not the field.
                view.onShowProducts(products);
            }
        }.execute();
    }

    public void unsubscribe(@NonNull PremiumView view) {
        // A cancelled task does not call onPostExecute.
        if (task != null) {
            // With false, a doInBackground that is already running is not interrupted; AsyncTask
            // then calls onCancelled instead of onPostExecute, so its result is dropped.
            task.cancel(false);
            task = null;
        }
    }

    public void subscription(@NonNull Product product) {
        // The product's id is the only argument the subscription screen receives.
        view.onShowView(SubscriptionView.class, product.getId());
    }
}
