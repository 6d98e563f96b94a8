/*
 * Exposes which kind of ad an object is, so listeners can tell ad types apart.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;

public interface IAdInfo {

    @NonNull
    Ad.Type getType();
}
