/*
 * Shows a purchase offer: a spinner first, then two buttons built from the offered products, and
 * it passes the tapped product to the presenter before closing. The presenter is created in
 * onCreate and the dialog is built in onCreateDialog. setupDialog registers the show listener, so
 * views are bound only in onShow, and the presenter is subscribed there and unsubscribed in
 * onDismiss. The monthly button renders its price as spannable text with an enlarged integer part
 * and a raised fraction.
 */
package com.selrorex.app.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.billing.BillingUseCase;
import com.selrorex.model.billing.Product;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.presenter.PremiumPresenter;
import com.selrorex.view.BaseDialog;
import com.selrorex.view.PremiumView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PremiumDialog extends BaseDialog implements DialogInterface.OnShowListener, PremiumView {

    /**
     * Finds the first number in a formatted price: group 1 holds the integer digits and group 2 an
     * optional dot plus fraction digits. For example, "4.99 USD" yields "4" and ".99".
     */
    private static final String PATTERN_PRICE = "(\\d+)(\\.\\d+)?";
    private static final int GROUP_INTEGER = 1;
    private static final int GROUP_FRACTION = 2;

    @BindView(R.id.layout_content) protected ViewGroup layoutContent;
    @BindView(R.id.pb_loading) protected ProgressBar pbLoading;
    @BindView(R.id.tv_premium_best_seller) protected TextView tvBestSeller;
    @BindView(R.id.btn_premium_monthly) protected Button btnMonthly;
    @BindView(R.id.btn_premium_yearly) protected Button btnYearly;
    @BindView(R.id.lv_premium_profit) protected ListView lvProfit;

    private PremiumPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists from here on, but it reaches the view only after subscribe in
        // onShow, when the bound views are available.
        presenter = new PremiumPresenter(this,
                Provider.get(BillingUseCase.class),
                Provider.get(ConfigUseCase.class));
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Theme_FreeVpn_Dialog_Premium);
        builder.setCancelable(true);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setCustomTitle(inflater.inflate(R.layout.view_premium_title, null));
        // The body is given as a layout resource, so its views exist only once the dialog is set
        // up and shown; binding therefore waits for onShow.
        builder.setView(R.layout.view_premium);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Stops presenter callbacks, which would otherwise update views of a dismissed dialog.
        presenter.unsubscribe(this);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Lets onShow run once the dialog content exists, so ButterKnife can find the views.
        dialog.setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Binds against the Dialog, so lookups search the dialog window where the custom layouts
        // live.
        ButterKnife.bind(this, (Dialog) dialogInterface);
        lvProfit.setAdapter(new ProfitAdapter(getResources().getStringArray(R.array.premium_profit)));
        presenter.subscribe(this);
    }

    @Override
    public void onShowLoading() {
        layoutContent.setVisibility(View.INVISIBLE);
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowProducts(@Nullable Product[] products) {
        // A null array dismisses. Exactly one product is bought at once with no choice shown. Two
        // or more products fill the buttons from indices 0 and 1 and ignore the rest. An empty
        // array leaves the loading state showing.
        if (products != null) {
            if (products.length == 1) {
                presenter.subscription(products[0]);
                dismiss();
            } else if (products.length >= 2) {
                layoutContent.setVisibility(View.VISIBLE);
                pbLoading.setVisibility(View.GONE);
                this.tvBestSeller.setText(Html.fromHtml(getString(R.string.html_limited_time_offer)));
                this.btnMonthly.setText(getSpannablePrice(getPrice(products[0], 1d), getString(R.string.month)));
                this.btnMonthly.setOnClickListener(new OnProductClickListener(products[0]));
                // The second button shows the word FREE plus the trial text instead of a price.
                this.btnYearly.setText(getSpannableFree(getString(R.string.trial)));
                this.btnYearly.setOnClickListener(new OnProductClickListener(products[1]));
            }
        } else {
            dismiss();
        }
    }

    @NonNull
    private String getPrice(@NonNull Product product, double scale) {
        // Turns micro-units into major units divided by scale. Locale.ENGLISH keeps the decimal
        // separator a dot, which PATTERN_PRICE relies on; for example, 4990000 micros at scale 1
        // with USD gives "4.99 USD".
        return String.format(Locale.ENGLISH, "%1$.2f %2$s", product.getPriceMicros() / (1E06 * scale), product.getCurrencyCode());
    }

    @NonNull
    private SpannableString getSpannablePrice(@NonNull String price, @NonNull String period) {
        // Price comes first in the spannable, so match offsets within price are also valid
        // spannable offsets.
        final SpannableString spannable = new SpannableString(price + "\n" + period);

        final Matcher matcher = Pattern.compile(PATTERN_PRICE).matcher(price);
        if (matcher.find()) {
            //noinspection ConstantConditions
            final String integerPart = matcher.group(GROUP_INTEGER);
            if (!TextUtils.isEmpty(integerPart)) {
                // For "4.99" the integer "4" (0 to 1) is drawn at double size, and ".99" (1 to 4)
                // is raised by 0.75 of the ascent below.
                spannable.setSpan(new RelativeSizeSpan(2f),
                        matcher.start(GROUP_INTEGER),
                        matcher.start(GROUP_INTEGER) + integerPart.length(),
                        0);
            }
            //noinspection ConstantConditions
            final String fractionPart = matcher.group(GROUP_FRACTION);
            if (!TextUtils.isEmpty(fractionPart)) {
                spannable.setSpan(new SuperscriptSpanAdjuster(0.75),
                        matcher.start(GROUP_FRACTION),
                        matcher.start(GROUP_FRACTION) + fractionPart.length(),
                        0);
            }
        }
        // Colors from the newline through the end of the period text, since the newline adds the
        // extra 1 to the end index.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.btn_premium_period_text)),
                price.length(),
                price.length() + period.length() + 1,
                0);

        return spannable;
    }

    @NonNull
    private SpannableString getSpannableFree(@NonNull String trial) {
        final SpannableString spannable = new SpannableString("FREE\n" + trial);
        // Uses the same layout as the price text: "FREE" at double size, then the newline and
        // trial text in the period color.
        spannable.setSpan(new RelativeSizeSpan(2f), 0, "FREE".length(), 0);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.btn_premium_period_text)),
                "FREE".length(),
                "FREE".length() + trial.length() + 1,
                0);
        return spannable;
    }

    /**
     * Each button keeps its own product; a click sends it to the presenter and closes the dialog,
     * matching the single-product path.
     */
    final class OnProductClickListener implements View.OnClickListener {

        private final Product product;

        OnProductClickListener(Product product) {
            this.product = product;
        }

        @Override
        public void onClick(View view) {
            presenter.subscription(product);
            dismiss();
        }
    }

    /**
     * Shows one row per premium_profit string and reuses a recycled TextView when one is passed
     * in. isEnabled and areAllItemsEnabled both return false, so the list is informational only.
     */
    static final class ProfitAdapter extends BaseAdapter {

        private final String[] profit;

        ProfitAdapter(@NonNull String[] profit) {
            this.profit = profit;
        }

        @Override
        public int getCount() {
            return profit.length;
        }

        @Override
        public String getItem(int position) {
            return profit[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            TextView result;
            if (view == null) {
                result = (TextView) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_premium_profit, viewGroup, false);
            } else {
                result = (TextView) view;
            }
            result.setText(getItem(position));
            return result;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    /**
     * Shifts the baseline by ascent times ratio; ascent is negative, so the text moves up. Doing
     * this in both measure and draw keeps layout and drawing in agreement, and the int cast
     * truncates toward zero.
     */
    static final class SuperscriptSpanAdjuster extends MetricAffectingSpan {
        private double ratio;

        SuperscriptSpanAdjuster(double ratio) {
            this.ratio = ratio;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.baselineShift += (int) (paint.ascent() * ratio);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.baselineShift += (int) (paint.ascent() * ratio);
        }
    }
}
