/*
 * Connects the location use case to a LocationView. subscribe stores the view and then registers
 * this presenter as a subscriber. After that, each onLocation call either reports loading or
 * passes on the list, the active location and whether to offer more locations. unsubscribe
 * deregisters and then drops the view. setLocation forwards the user's pick, and addMoreLocations
 * tells the caller whether a rating is still owed.
 */
package com.selrorex.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.application.Rate;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.view.LocationView;

public final class LocationPresenter implements LocationUseCase.Subscriber {

    private final IApplicationUseCase applicationUseCase;
    private final LocationUseCase locationUseCase;
    private final UserUseCase userUseCase;
    /**
     * Null before subscribe and after unsubscribe, and onLocation drops every callback while it is
     * null.
     */
    @Nullable
    private LocationView view;

    public LocationPresenter(@NonNull EventUseCase eventUseCase,
                             @NonNull IApplicationUseCase applicationUseCase,
                             @NonNull LocationUseCase locationUseCase,
                             @NonNull UserUseCase userUseCase,
                             @NonNull ConfigUseCase configUseCase,
                             @NonNull InjectionModel injectionModel) {
        this.applicationUseCase = applicationUseCase;
        this.locationUseCase = locationUseCase;
        this.userUseCase = userUseCase;
    }

    public void subscribe(@NonNull LocationView view) {
        this.view = view;
        // The view is assigned before registering, so any onLocation delivered from this point on
        // finds it.
        locationUseCase.subscribe(this);
    }

    public void unsubscribe(@NonNull LocationView view) {
        locationUseCase.unsubscribe(this);
        this.view = null;
    }

    @Override
    public void onLocation(@Nullable Location[] locations, @Nullable Location active) {
        if (view == null) {
            return;
        }
        // A null list means the locations are not loaded yet, so the active location is not passed
        // on.
        if (locations == null) {
            view.onLocationsLoading();
        } else {
            view.onLocations(locations, active);
            // Offered exactly while a free user gets the free list (the rule of
            // BaseVpnApplication.onUpdateLocations).
            view.onShowAddMoreLocations(UserType.isFree(userUseCase.getUser().getType())
                    && !(Rate.YES == applicationUseCase.getRate() && !applicationUseCase.isAddMoreLocations()));
        }
    }

    public void setLocation(@NonNull Location location) {
        locationUseCase.setLocation(location);
    }

    /**
     * True when the user should be asked to rate the app, which unlocks the full list.
     */
    public boolean addMoreLocations() {
        // Any rate other than YES, including a null one, gives true.
        return Rate.YES != applicationUseCase.getRate();
    }
}
