/*
 * Shows a cancelable location picker dialog driven by LocationPresenter. onCreate injects the
 * InjectionModel and builds the presenter, and onCreateDialog builds the AlertDialog. The show
 * listener registered in setupDialog binds the views, installs the list adapter and subscribes the
 * presenter. The presenter then calls back onLocationsLoading, onLocations and
 * onShowAddMoreLocations, and onDismiss unsubscribes it. Picking a location or cancelling runs
 * through the InjectionModel's pre- and post-action hooks, and a pick is applied only when the
 * pre-action returns SUCCESS.
 */
package com.selrorex.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrorex.app.Flags;
import com.selrorex.app.R;
import com.selrorex.app.Texts;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.IApplicationUseCase;
import com.selrorex.model.application.Location;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.Injection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.presenter.LocationPresenter;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.LocationView;
import com.selrorex.view.RateView;

public final class LocationDialog extends BaseDialog
        implements DialogInterface.OnShowListener, AdapterView.OnItemClickListener, LocationView {
    @BindView(R.id.pb_location)
    protected ProgressBar progress;
    @BindView(R.id.lv_locations)
    protected ListView lvLocations;
    @BindView(R.id.btn_add_more_locations)
    protected Button btnAddMoreLocations;
    @BindView(R.id.iv_map)
    protected ImageView ivMap;
    /**
     * Filled by Provider.provide in onCreate, which has to run before the presenter is built
     * because the presenter receives this field.
     */
    @Provide
    protected InjectionModel injectionModel;
    private LocationPresenter presenter;

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Views are bound and the presenter subscribed in onShow, so presenter callbacks that
        // touch the bound fields only start after those fields are set.
        dialog.setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface newDialog) {
        ButterKnife.bind(this, (Dialog) newDialog);
        lvLocations.setAdapter(new LocationAdapter());
        lvLocations.setOnItemClickListener(this);
        presenter.subscribe(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Provider.provide(this);
        presenter = new LocationPresenter(Provider.get(EventUseCase.class)
                , Provider.get(IApplicationUseCase.class)
                , Provider.get(LocationUseCase.class)
                , Provider.get(UserUseCase.class)
                , Provider.get(ConfigUseCase.class)
                , injectionModel);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_FreeVpn_Dialog_Location);
        builder.setCancelable(isCancelable());
        // The custom title and body layouts hold the views bound in onShow. The Cancel button has
        // no listener and only dismisses, so it reaches onDismiss but not onCancel; a back press
        // on this cancelable dialog reaches both.
        builder.setCustomTitle(LayoutInflater.from(getContext()).inflate(R.layout.view_location_title, null));
        builder.setView(R.layout.view_location);
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Copied into a final local for use inside the callback; onPostAction is called whatever
        // result the pre-action reports.
        final InjectionModel injectionModel = this.injectionModel;
        injectionModel.onPreAction("locations_cancel", new BlockInjection.Callback() {
            @Override
            public void onFinish(@NonNull String tag, @NonNull Injection.Result value) {
                super.onFinish(tag, value);
                injectionModel.onPostAction(tag);
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        presenter.unsubscribe(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Adapter and position are held in final locals for the callback. Only a SUCCESS result
        // applies the location and dismisses the dialog, while onPostAction is called for every
        // result.
        final Adapter adapter = parent.getAdapter();
        final InjectionModel injectionModel = this.injectionModel;
        injectionModel.onPreAction("select_location", new BlockInjection.Callback() {
            @Override
            public void onFinish(@NonNull String tag, @NonNull Injection.Result value) {
                super.onFinish(tag, value);
                if (Injection.Result.SUCCESS == value) {
                    presenter.setLocation((Location) adapter.getItem(position));
                    dismiss();
                }
                injectionModel.onPostAction(tag);
            }
        });
    }

    @Override
    public void onLocationsLoading() {
        // While loading, only the progress bar is visible; onLocations reveals the list, and
        // onShowAddMoreLocations sets the button and the map.
        progress.setVisibility(View.VISIBLE);
        lvLocations.setVisibility(View.GONE);
        btnAddMoreLocations.setVisibility(View.GONE);
        ivMap.setVisibility(View.GONE);
    }

    @Override
    public void onLocations(@NonNull Location[] locations, @Nullable Location selected) {
        progress.setVisibility(View.GONE);
        lvLocations.setVisibility(View.VISIBLE);
        ((LocationAdapter) lvLocations.getAdapter()).setLocations(locations, selected);
        // Finds the index of the selected location so it can be scrolled to the top, e.g. a
        // selection at index 4 makes row 4 the first visible row. A selection not found in the
        // array leaves position at -1, and no scroll happens.
        int position = -1;
        int i = 0;
        for (Location location : locations) {
            if (location.equals(selected)) {
                position = i;
                break;
            }
            i++;
        }
        if (position >= 0) {
            lvLocations.smoothScrollToPositionFromTop(position, 0);
        }
    }

    @Override
    public void onShowAddMoreLocations(boolean show) {
        btnAddMoreLocations.setVisibility(show ? View.VISIBLE : View.GONE);
        // The map shows only once loading has finished and the button is hidden. For example,
        // after onLocations has hidden the progress bar, show false makes the map appear; during
        // loading, or with show true, the map stays hidden.
        ivMap.setVisibility(View.GONE == progress.getVisibility() && !show ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.btn_add_more_locations)
    public void onAddMoreLocations() {
        if (presenter.addMoreLocations()) {
            onShowView(RateView.class);
        }
    }

    /**
     * Holds the array and selection handed over by onLocations. With no array it reports zero
     * rows, so the list does not ask getItem for an item from a null array.
     */
    protected static final class LocationAdapter extends BaseAdapter {
        private Location[] locations;
        private Location selected;

        void setLocations(@Nullable Location[] locations, @Nullable Location selected) {
            this.locations = locations;
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null != locations ? locations.length : 0;
        }

        @Override
        public Location getItem(int position) {
            return locations[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View locationView, ViewGroup parent) {
            // Recycled rows are reused, and new rows come from the item layout, whose root must be
            // a CheckedTextView for the cast below.
            if (null == locationView) {
                locationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_location_item, parent, false);
            }
            Location location = getItem(position);
            CheckedTextView locationItemView = (CheckedTextView) locationView;
            locationItemView.setText(Texts.getLocationName(parent.getResources(), location.getCode()));
            setDrawablesLocationItem(locationItemView, location);
            locationItemView.setChecked(null != selected && selected.equals(location));
            return locationView;
        }

        private void setDrawablesLocationItem(CheckedTextView locationView, Location location) {
            Context context = locationView.getContext();
            Drawable indicator = ContextCompat.getDrawable(context, R.drawable.ic_location_check_selector);
            // The flag for the location code goes on the left and the check indicator drawable on
            // the right, so the checked state set in getView affects the right-hand indicator.
            locationView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, Flags.getIcon(location.getCode()))
                    , null
                    , indicator
                    , null);
        }
    }
}
