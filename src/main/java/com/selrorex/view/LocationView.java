/*
 * Callbacks that LocationPresenter drives: a loading state, the list with the selected location,
 * and whether to offer more locations.
 */
package com.selrorex.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.application.Location;

public interface LocationView {

    void onLocationsLoading();

    void onLocations(@NonNull Location[] locations, @Nullable Location selected);

    void onShowAddMoreLocations(boolean show);
}
