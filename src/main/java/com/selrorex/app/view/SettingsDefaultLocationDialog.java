/*
 * Lists the available locations in a dialog and makes the tapped one the default. The dialog
 * subscribes to DefaultLocationUseCase when it is built and unsubscribes in onDestroyView. Each
 * onDefaultLocation update refills the adapter with the locations and marks the current default. A
 * tap records the config's clear hash, then passes the chosen location on with byUser set to true.
 */
package com.selrorex.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.settings.DefaultLocationUseCase;
import com.selrorex.view.BaseDialog;

public final class SettingsDefaultLocationDialog extends BaseDialog
        implements DefaultLocationUseCase.Subscriber, DialogInterface.OnClickListener {

    /**
     * Created along with the fragment, so it already exists when the subscription delivers its
     * first list.
     */
    private final LocationDialog.LocationAdapter adapter = new LocationDialog.LocationAdapter();
    private DefaultLocationUseCase defaultLocationUseCase;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onDestroyView reads this field, so it relies on onCreateDialog having run first.
        defaultLocationUseCase = Provider.get(DefaultLocationUseCase.class);
        defaultLocationUseCase.subscribe(this);
        return new AlertDialog.Builder(getContext(), R.style.Theme_FreeVpn_Dialog_Location)
                .setTitle(R.string.settings_default_location)
                .setAdapter(adapter, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        defaultLocationUseCase.unsubscribe(this);
    }

    @Override
    public void onDefaultLocation(@Nullable Location[] locations, @Nullable Location defaultLocation, boolean byUser) {
        adapter.setLocations(locations, defaultLocation);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The choice is made under the served clear hash; onConfig drops it only when a later hash differs.
        Provider.get(IApplicationUseCase.class).setLocationClearHash(Provider.get(ConfigUseCase.class).getConfig()
                .getPreferencesConfig().getLocationsConfig().getClearHash());
        // which is the index of the tapped row in the adapter.
        defaultLocationUseCase.setLocation(adapter.getItem(which), true);
    }
}
