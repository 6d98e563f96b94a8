/*
 * Runs the main screen. It picks which main fragment fills the content area from the current user
 * type. It restyles the toolbar, status bar, window and task description as the VPN state changes,
 * and it turns requests to show views into dialogs, activities or billing flows. It listens to the
 * VPN client and user use cases only between onPostResume and onPause. Billing flows started in
 * onShowView carry one of three request codes, and onActivityResult uses that code to choose the
 * analytics event for a finished or canceled purchase.
 */
package com.selrorex.app.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.lib_vpn.VpnState;
import com.android.lib_vpn.error.NotInitializedError;
import com.selrorex.app.R;
import com.selrorex.arch.Provide;
import com.selrorex.arch.Provider;
import com.selrorex.model.LaunchUseCase;
import com.selrorex.model.analytics.IAnalyticsUseCase;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.billing.Purchase;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.events.Event;
import com.selrorex.model.events.EventUseCase;
import com.selrorex.model.user.User;
import com.selrorex.model.user.UserType;
import com.selrorex.model.user.UserUseCase;
import com.selrorex.utils.LoggerUtils;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.DisconnectView;
import com.selrorex.view.LocationView;
import com.selrorex.view.PremiumView;
import com.selrorex.view.RateView;
import com.selrorex.view.RemoveTimerPremiumView;
import com.selrorex.view.RemoveTimerPurchaseView;
import com.selrorex.view.RemoveTimerReferrerView;
import com.selrorex.view.SettingsView;
import com.selrorex.view.SubscriptionView;

public final class MainActivity extends BaseActivity
        implements VpnClientUseCase.Observer, UserUseCase.Subscriber {

    /**
     * All three main fragments use this one tag, so each replaceFragment call in onUser swaps out
     * whichever main fragment currently sits in R.id.content.
     */
    private static final String TAG_FRAGMENT_MAIN = "fragment_main";

    /**
     * show and dismiss use these tags to find the same dialog instance in the fragment manager.
     * The connecting dialog is shown on Connecting and dismissed on Connected, Disconnected or
     * Error.
     */
    private static final String TAG_DIALOG_CONNECTING = "dialog_connecting";
    private static final String TAG_DIALOG_RATE = "dialog_rate";
    private static final String TAG_DIALOG_LOCATION = "dialog_location";
    private static final String TAG_DIALOG_DISCONNECT = "dialog_disconnect";
    private static final String TAG_DIALOG_PREMIUM = "dialog_premium";
    private static final String TAG_DIALOG_REMOVE_TIMER_REFERRER = "dialog_remove_timer_referrer";

    /**
     * These codes are passed to the billing calls in onShowView and matched in onActivityResult to
     * choose the analytics category and event name, so each flow needs its own value.
     */
    private static final int REQUEST_CODE_PREMIUM = 101;
    private static final int REQUEST_CODE_REMOVE_TIMER_PURCHASE = 1001;
    private static final int REQUEST_CODE_REMOVE_TIMER_PREMIUM = 1002;

    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    protected TextView toolbarTitle;

    /**
     * Filled by Provider.provide(this) in onCreate, so it has no value before that call.
     */
    @Provide
    private IAnalyticsUseCase analyticsUseCase;

    @Provide
    private BillingUseCase billingUseCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call must come before any use of analyticsUseCase or billingUseCase.
        Provider.provide(this);

        setContentView(R.layout.view_main);

        // Binds toolbar and toolbarTitle, so it must follow setContentView, which creates those
        // views.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The built-in action bar title is turned off because onUpdateTitle draws the title in
            // toolbarTitle.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The intent is handled only on a fresh start, so recreating the activity does not record
        // the launch a second time. Later intents arrive through onNewIntent.
        if (savedInstanceState == null) {
            onIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        onIntent(intent);
    }

    /**
     * Records a launch in LaunchUseCase only for a launcher start, meaning ACTION_MAIN with
     * CATEGORY_LAUNCHER. A null intent and any other intent are ignored.
     */
    private void onIntent(Intent intent) {
        if (intent != null) {
            if (Intent.ACTION_MAIN.equals(intent.getAction())
                    && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                Provider.get(LaunchUseCase.class).setLaunch(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the subscriptions made in onPostResume, so no state or user callbacks reach
        // this activity while it is paused.
        Provider.get(VpnClientUseCase.class).unsubscribe(this);
        Provider.get(UserUseCase.class).unsubscribe(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // onPostResume runs after the activity's fragments have resumed, so the fragment
        // replacement that onUser may trigger happens on a fully resumed activity.
        Provider.get(VpnClientUseCase.class).subscribe(this);
        Provider.get(UserUseCase.class).subscribe(this);
    }

    @Override
    public void onUser(@NonNull User user) {
        if (UserType.isPremium(user.getType())) {
            replaceFragment(R.id.content, TAG_FRAGMENT_MAIN, MainPremiumFragment.class);
        } else if (UserType.isTrial(user.getType())) {
            replaceFragment(R.id.content, TAG_FRAGMENT_MAIN, MainTrialFragment.class);
        } else {
            replaceFragment(R.id.content, TAG_FRAGMENT_MAIN, MainFreeFragment.class);
        }
    }

    @Override
    public void onVpnClientStateChanged(@NonNull VpnState state) {
        if (state instanceof VpnState.Connected) {
            // The theme, status bar color, toolbar and task description, title colors, overflow
            // icon and window background are all set together so the screen matches the connected
            // state.
            setTheme(R.style.Theme_FreeVpn_Main_On);
            setStatusBarColor(R.color.main_status_bar_on);
            setNavigationBarColor(R.color.main_toolbar_on);
            onUpdateTitle(true);

            toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_overflow_on));

            getWindow().setBackgroundDrawableResource(R.color.main_window_on);

            // Only the connecting dialog is dismissed here. The disconnect dialog stays open while
            // connected.
            ConnectingDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_CONNECTING);
        } else if (state instanceof VpnState.Disconnected) {
            setTheme(R.style.Theme_FreeVpn_Main_Off);
            setStatusBarColor(R.color.main_status_bar_off);
            setNavigationBarColor(R.color.main_toolbar_off);
            onUpdateTitle(false);

            toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_overflow_off));

            getWindow().setBackgroundDrawableResource(R.color.main_window_off);

            ConnectingDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_CONNECTING);
            // Both dialogs are closed when the connection ends. The Error branch below does the
            // same.
            DisconnectDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT);
        } else if (state instanceof VpnState.Connecting) {
            ConnectingDialog.show(getSupportFragmentManager(), TAG_DIALOG_CONNECTING,
                    ConnectingDialog.class);
        } else if ((state instanceof VpnState.Error) && !(state instanceof NotInitializedError)) {
            setTheme(R.style.Theme_FreeVpn_Main_Off);
            setStatusBarColor(R.color.main_status_bar_off);
            setNavigationBarColor(R.color.main_toolbar_off);
            onUpdateTitle(false);

            toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_overflow_off));

            getWindow().setBackgroundDrawableResource(R.color.main_window_off);

            ConnectingDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_CONNECTING);
            DisconnectDialog.dismiss(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT);
        }
    }

    /**
     * Upper-cases the app name, then makes the first three characters bold in the title color and
     * gives the rest the window color for the current state. The fixed end index of 3 requires
     * app_name to have at least three characters. Example: "abcdef" with on=true becomes "ABC"
     * bold in main_toolbar_title_on followed by "DEF" in main_window_on.
     */
    private void onUpdateTitle(boolean on) {
        SpannableString spannable = new SpannableString(getString(R.string.app_name).toUpperCase());

        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                on ? R.color.main_toolbar_title_on : R.color.main_toolbar_title_off)), 0, 3,
                0);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                on ? R.color.main_window_on : R.color.main_window_off)), 3, spannable.length(),
                0);

        toolbarTitle.setText(spannable);
    }

    @Override
    public boolean onShowView(@NonNull Class<?> viewClass, Object... args) {
        boolean handled;
        if (RateView.class == viewClass) {
            RateDialog.show(getSupportFragmentManager(), TAG_DIALOG_RATE, RateDialog.class);

            handled = true;
        } else if (LocationView.class == viewClass) {
            LocationDialog.show(getSupportFragmentManager(), TAG_DIALOG_LOCATION,
                    LocationDialog.class);

            handled = true;
        } else if (DisconnectView.class == viewClass) {
            DisconnectDialog.show(getSupportFragmentManager(), TAG_DIALOG_DISCONNECT,
                    DisconnectDialog.class);

            handled = true;
        } else if (SettingsView.class == viewClass) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));

            handled = true;
        } else if (RemoveTimerReferrerView.class == viewClass) {
            BaseDialog.show(getSupportFragmentManager(), TAG_DIALOG_REMOVE_TIMER_REFERRER,
                    RemoveTimerReferrerDialog.class);

            handled = true;
        } else if (PremiumView.class == viewClass) {
            BaseDialog.show(getSupportFragmentManager(), TAG_DIALOG_PREMIUM, PremiumDialog.class);

            handled = true;
        } else if (SubscriptionView.class == viewClass) {
            // Example: args {"p1"} gives "p1". Empty args, two args or a single Integer give null,
            // which TextUtils.isEmpty treats as empty.
            String productId = (args.length == 1 && args[0] instanceof String)
                    ? (String) args[0] : null;

            if (TextUtils.isEmpty(productId)) {
                handled = false;
            } else {
                // The result of this subscription flow comes back to onActivityResult under
                // REQUEST_CODE_PREMIUM. The show event embeds the product id into
                // "premium%s_show".
                billingUseCase.subscription(MainActivity.this, productId, REQUEST_CODE_PREMIUM);

                analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_PREMIUM,
                        com.selrorex.model.analytics.Event.format("premium%s_show", productId));

                handled = true;
            }
        } else if (RemoveTimerPurchaseView.class == viewClass) {
            String productId = (args.length == 1 && args[0] instanceof String)
                    ? (String) args[0] : null;

            if (TextUtils.isEmpty(productId)) {
                handled = false;
            } else {
                // This is a one-off purchase, while the other two branches are subscriptions. Its
                // own request code lets onActivityResult log it under the remove-timer category.
                billingUseCase.purchase(MainActivity.this, productId,
                        REQUEST_CODE_REMOVE_TIMER_PURCHASE);

                analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER,
                        com.selrorex.model.analytics.Event.format("remove_timer_purchase%s_show", productId));

                handled = true;
            }
        } else if (RemoveTimerPremiumView.class == viewClass) {
            String productId = (args.length == 1 && args[0] instanceof String)
                    ? (String) args[0] : null;

            if (TextUtils.isEmpty(productId)) {
                handled = false;
            } else {
                // This is the same subscription call as the SubscriptionView branch, but with
                // REQUEST_CODE_REMOVE_TIMER_PREMIUM, so the outcome is logged as a remove-timer
                // event rather than a premium one.
                billingUseCase.subscription(MainActivity.this, productId,
                        REQUEST_CODE_REMOVE_TIMER_PREMIUM);

                analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER,
                        com.selrorex.model.analytics.Event.format("remove_timer_premium%s_show", productId));

                handled = true;
            }
        } else {
            handled = super.onShowView(viewClass, args);
        }
        return handled;
    }

    /**
     * Colors the toolbar background. On API 21 and above it also sets the recents entry to the app
     * name, the launcher icon and the same color. Older versions change only the toolbar.
     */
    private void setNavigationBarColor(@ColorRes int colorResId) {
        toolbar.setBackgroundResource(colorResId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name),
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher),
                    ContextCompat.getColor(MainActivity.this, colorResId)));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LoggerUtils.debug(MainActivity.class.getSimpleName() + "<onActivityResult>"
                + ": requestCode = " + requestCode
                + ", resultCode = " + resultCode);

        // Every activity result goes through onBillingResult, whatever its request code. The
        // returned purchase may be null.
        final Purchase purchase = billingUseCase.onBillingResult(data);

        // A result counts as a success only with RESULT_OK and a non-null purchase that reports
        // isPurchased. Every other case, including RESULT_OK with a null purchase, takes the
        // canceled branch.
        if (Activity.RESULT_OK == resultCode && purchase != null && purchase.isPurchased()) {
            // getPurchaseDetails runs in doInBackground, off the main thread. onPostExecute then
            // logs the event on the main thread.
            new AsyncTask<Void, Void, Product>() {
                @Override
                protected Product doInBackground(Void... params) {
                    Product[] details = billingUseCase.getPurchaseDetails(purchase.getId());

                    // Exactly one detail entry is expected. A null array, an empty array or more
                    // than one entry gives null, and no purchase event is logged.
                    return (details == null || details.length != 1) ? null : details[0];
                }

                @Override
                protected void onPostExecute(Product product) {
                    super.onPostExecute(product);

                    if (product != null) {
                        // A request code that matches none of the three cases logs nothing.
                        switch (requestCode) {
                            case REQUEST_CODE_PREMIUM:
                                analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_PREMIUM,
                                        com.selrorex.model.analytics.Event.format("premium%s_purchased", purchase.getId()),
                                        purchase, product);
                                break;
                            case REQUEST_CODE_REMOVE_TIMER_PURCHASE:
                                analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER,
                                        com.selrorex.model.analytics.Event.format("remove_timer_purchase%s_purchased",
                                                purchase.getId()), purchase, product);
                                break;
                            case REQUEST_CODE_REMOVE_TIMER_PREMIUM:
                                analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER,
                                        com.selrorex.model.analytics.Event.format("remove_timer_premium%s_purchased",
                                                purchase.getId()), purchase, product);
                                break;
                        }
                    }
                }
            }.execute();
        } else {
            // The purchase may be null here, in which case format receives null for the product
            // id.
            switch (requestCode) {
                case REQUEST_CODE_PREMIUM:
                    analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_PREMIUM,
                            com.selrorex.model.analytics.Event.format("premium%s_canceled",
                                    purchase != null ? purchase.getId() : null));
                    break;
                case REQUEST_CODE_REMOVE_TIMER_PURCHASE:
                    analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER,
                            com.selrorex.model.analytics.Event.format("remove_timer_purchase%s_canceled",
                                    purchase != null ? purchase.getId() : null));
                    // Only the two remove-timer flows check billing support after a failed or
                    // canceled result. The premium flow does not.
                    removeTimerBillingNotSupported();
                    break;
                case REQUEST_CODE_REMOVE_TIMER_PREMIUM:
                    analyticsUseCase.event(com.selrorex.model.analytics.Event.CATEGORY_REMOVE_TIMER,
                            com.selrorex.model.analytics.Event.format("remove_timer_premium%s_canceled",
                                    purchase != null ? purchase.getId() : null));
                    removeTimerBillingNotSupported();
                    break;
            }
        }
    }

    /**
     * Posts the remove_timer_billing_not_supported event only when billing reports it is
     * unsupported. Posting to the main looper defers the event until after the current call
     * returns.
     */
    private void removeTimerBillingNotSupported() {
        if (!billingUseCase.isSupported()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Provider.get(EventUseCase.class).event(Event.remove_timer_billing_not_supported);
                }
            });
        }
    }
}
