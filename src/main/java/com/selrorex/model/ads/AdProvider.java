/*
 * Pairs an ad network type with an ad unit id, and compares providers by both values.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;

import com.selrorex.utils.Objects;

import java.util.Arrays;

public final class AdProvider {

    private AdNetwork.Type type;
    private String unitId;

    public AdProvider(@NonNull AdNetwork.Type type, @NonNull String unitId) {
        this.type = type;
        this.unitId = unitId;
    }

    public AdNetwork.Type getType() {
        return type;
    }

    public String getUnitId() {
        return unitId;
    }

    // Equal providers share one ad view, and an unchanged banner config keeps its banner.
    @Override
    public boolean equals(Object o) {
        // Two providers are equal exactly when both type and unit id match. hashCode hashes the
        // same two values, so providers can key the view map in FullScreenAdModel.
        return o instanceof AdProvider && type == ((AdProvider) o).type && Objects.equals(unitId, ((AdProvider) o).unitId);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{type, unitId});
    }
}
