/*
 * Value type for a server location, compared by code and address together so that it can be found
 * in a list.
 */
package com.selrorex.model.application;

import android.support.annotation.Nullable;

import com.selrorex.utils.Objects;

import java.util.Arrays;

public final class Location {

    /**
     * The fields have no setters; Gson fills them when LocationUseCase restores a stored location.
     */
    private String code;
    private String address;

    @Nullable
    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location)) {
            return false;
        }
        Location location = (Location) o;
        return Objects.equals(code, location.code) && Objects.equals(address, location.address);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal locations get equal hashes.
        return Arrays.hashCode(new Object[]{code, address});
    }
}
