/*
 * Binds LocationDialog's progress bar, list, button and map view from the dialog's view tree and
 * routes button clicks to onAddMoreLocations. unbind reverses this by clearing the fields and the
 * click listener. A binding can be unbound once; a second unbind throws.
 */
package com.selrorex.app.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrorex.app.R;

public final class LocationDialog_ViewBinding implements Unbinder {
    private LocationDialog target;

    private View addMoreLocationsView;

    @UiThread
    public LocationDialog_ViewBinding(LocationDialog target, View dialogView) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong type, so the layouts
        // must contain all four views; the quoted text names the field in that error.
        target.progress = Utils.findRequiredViewAsType(dialogView, R.id.pb_location, "field 'progress'", ProgressBar.class);
        target.lvLocations = Utils.findRequiredViewAsType(dialogView, R.id.lv_locations, "field 'lvLocations'", ListView.class);
        View view = Utils.findRequiredView(dialogView, R.id.btn_add_more_locations, "field 'btnAddMoreLocations' and method 'onAddMoreLocations'");
        target.btnAddMoreLocations = Utils.castView(view, R.id.btn_add_more_locations, "field 'btnAddMoreLocations'", Button.class);
        // The button is kept so unbind can remove its click listener.
        addMoreLocationsView = view;
        // Debouncing drops rapid repeat clicks so onAddMoreLocations is not triggered twice by one
        // tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onAddMoreLocations();
            }
        });
        target.ivMap = Utils.findRequiredViewAsType(dialogView, R.id.iv_map, "field 'ivMap'", ImageView.class);
    }

    @Override
    public void unbind() {
        LocationDialog target = this.target;
        if (null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so a repeated unbind fails at the null check instead of
        // clearing the fields again.
        this.target = null;

        target.progress = null;
        target.lvLocations = null;
        target.btnAddMoreLocations = null;
        target.ivMap = null;

        addMoreLocationsView.setOnClickListener(null);
        addMoreLocationsView = null;
    }
}
