/*
 * ButterKnife binding for PremiumDialog: the constructor looks up six views in source and assigns
 * them to the dialog's fields, and unbind clears them once.
 */
package com.selrorex.app.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selrorex.app.R;

public final class PremiumDialog_ViewBinding implements Unbinder {
  private PremiumDialog target;

  @UiThread
  public PremiumDialog_ViewBinding(PremiumDialog target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if its id is missing from source
    // or the view has another type, so binding stops at the first failure.
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", ViewGroup.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.tvBestSeller = Utils.findRequiredViewAsType(source, R.id.tv_premium_best_seller, "field 'tvBestSeller'", TextView.class);
    target.btnMonthly = Utils.findRequiredViewAsType(source, R.id.btn_premium_monthly, "field 'btnMonthly'", Button.class);
    target.btnYearly = Utils.findRequiredViewAsType(source, R.id.btn_premium_yearly, "field 'btnYearly'", Button.class);
    target.lvProfit = Utils.findRequiredViewAsType(source, R.id.lv_premium_profit, "field 'lvProfit'", ListView.class);
  }

  @Override
  public void unbind() {
    PremiumDialog target = this.target;
    // Guards against a second unbind; the target reference is dropped before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected while the dialog object lives on.
    target.layoutContent = null;
    target.pbLoading = null;
    target.tvBestSeller = null;
    target.btnMonthly = null;
    target.btnYearly = null;
    target.lvProfit = null;
  }
}
