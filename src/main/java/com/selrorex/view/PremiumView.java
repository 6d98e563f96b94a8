/*
 * Premium screen: shows loading, then the products, where null means none were found.
 */
package com.selrorex.view;

import android.support.annotation.Nullable;

import com.selrorex.arch.ViewRouter;
import com.selrorex.model.billing.Product;

public interface PremiumView extends ViewRouter {

    void onShowLoading();

    void onShowProducts(@Nullable Product[] products);
}
