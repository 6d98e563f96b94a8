/*
 * Robolectric tests for the location picker dialog opened from the location button on the main
 * screen. list clicks the button and returns the ListView inside the fragment tagged
 * dialog_location. open idles the main looper before looking up a dialog fragment by tag, so each
 * step sees the UI after pending work. The first test unlocks the longer list through the rate
 * dialog and then picks Germany. The second registers injections at two places, refuses a pick and
 * backs out, then checks that both ran in order and US stayed selected.
 */
package com.selrorex.app.view;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.application.LocationUseCase;
import com.selrorex.model.injection.BlockAction;
import com.selrorex.model.injection.BlockInjection;
import com.selrorex.model.injection.InjectionModel;
import com.selrorex.model.injection.action.Action;

import host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationDialogTest extends Phone {

    private MainActivity activity;

    private DialogFragment open(String tag) {
        // Idling first commits fragment transactions from the previous click; null comes back when
        // no fragment has the tag, which the tests use to check that the dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private ListView list() {
        activity.findViewById(R.id.btn_location).performClick();
        return open("dialog_location").getDialog().findViewById(R.id.lv_locations);
    }

    @Test
    public void pickingSetsTheLocationAndAddMoreRatesForTheFullList() {
        activity = launch();
        TextView location = activity.findViewById(R.id.btn_location);
        final ListView list = list();
        // Three entries at first; after the rate flow the adapter must grow to seven and the
        // add-more button must be hidden.
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, used only to read the check mark,
        // the text and the flag icon; row 0, US, is checked as the current location.
        CheckedTextView us = (CheckedTextView) list.getAdapter().getView(0, null, list);
        CheckedTextView de = (CheckedTextView) list.getAdapter().getView(1, null, list);
        assertTrue(us.isChecked());
        assertEquals("Germany", de.getText().toString());
        assertEquals(R.drawable.ic_location_germany, shadowOf(de.getCompoundDrawables()[0]).getCreatedFromResId());

        View addMore = open("dialog_location").getDialog().findViewById(R.id.btn_add_more_locations);
        assertEquals(View.VISIBLE, addMore.getVisibility());
        addMore.performClick();
        // Add more opens the rate dialog, and its positive button must start a Play Store page;
        // the full list arrives later, hence the wait for seven entries.
        AlertDialog rate = (AlertDialog) open("dialog_rate").getDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString()
                .startsWith("https://play.google.com/store/apps/details?id="));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 7;
            }
        });
        assertEquals(View.GONE, addMore.getVisibility());

        // Clicking row 1, Germany, must update the location button and dismiss the dialog.
        list.performItemClick(de, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Germany", location.getText().toString());
        assertNull(open("dialog_location"));
    }

    @Test
    public void refusedPickKeepsTheLocationAndCancelRunsItsInjection() {
        activity = launch();
        final List<String> ran = new ArrayList<>();
        InjectionModel injections = Provider.get(InjectionModel.class);
        for (final String place : new String[]{"select_location", "locations_cancel"}) {
            // Each action records its place and completes with SKIPPED; the list ran shows whether
            // and in what order the pick and the cancel reached their injections.
            injections.add(place, new BlockInjection(place, new BlockAction(new Action() {
                @Override
                public void run(@NonNull Completion completion) {
                    ran.add(place);
                    completion.onComplete(Status.SKIPPED);
                }
            }, EnumSet.of(Action.Status.SHOWN)), null));
        }
        ListView list = list();
        // The pick at position 1 is expected to be refused, so the location must still read US
        // afterwards.
        list.performItemClick(null, 1, 1);
        open("dialog_location").getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[select_location, locations_cancel]", ran.toString());
        assertEquals("US", Provider.get(LocationUseCase.class).getLocation().getCode());
        assertNull(open("dialog_location"));
    }
}
