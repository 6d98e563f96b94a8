/*
 * Binds the views and click handlers of a MainFreeFragment layout onto the fragment, on top of the
 * shared bindings the superclass sets up first. The constructor looks up each required view by id
 * in the source view, casts it and stores it in a fragment field. It also wires four clickable
 * views to fragment methods through debouncing listeners, keeping those views in fields so unbind
 * can detach them. unbind may run only once: it clears the fragment's fields and listeners, then
 * hands off to the superclass unbind.
 */
package com.selrorex.app.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrorex.app.R;

public final class MainFreeFragment_ViewBinding extends MainTypeFragment_ViewBinding {
  private MainFreeFragment target;

  private View removeTimerClickView;

  private View premiumAccountClickView;

  private View renewTimerClickView;

  private View removeTimerXClickView;

  @UiThread
  public MainFreeFragment_ViewBinding(final MainFreeFragment target, View source) {
    // The superclass constructor runs first, so the shared location, connect and error views are
    // bound before the free-specific ones; a missing required view makes the lookup throw rather
    // than leave a field null.
    super(target, source);

    this.target = target;

    target.layoutBtnConnect = Utils.findRequiredViewAsType(source, R.id.layout_btn_connect, "field 'layoutBtnConnect'", FrameLayout.class);
    target.layoutSessionTimer = Utils.findRequiredViewAsType(source, R.id.layout_session_timer, "field 'layoutSessionTimer'", ViewGroup.class);
    View view;
    // One lookup serves both the field and the click handler, so the same view object is cast to
    // Button and also kept in removeTimerClickView for unbind.
    view = Utils.findRequiredView(source, R.id.btn_remove_timer, "field 'btnRemoveTimer' and method 'onRemoveTimerClick'");
    target.btnRemoveTimer = Utils.castView(view, R.id.btn_remove_timer, "field 'btnRemoveTimer'", Button.class);
    removeTimerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveTimerClick();
      }
    });
    target.tvSessionTimer = Utils.findRequiredViewAsType(source, R.id.tv_session_timer, "field 'tvSessionTimer'", TextView.class);
    target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    view = Utils.findRequiredView(source, R.id.btn_premium_account, "field 'btnPremiumAccount' and method 'onPremiumAccountClick'");
    target.btnPremiumAccount = Utils.castView(view, R.id.btn_premium_account, "field 'btnPremiumAccount'", Button.class);
    premiumAccountClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPremiumAccountClick();
      }
    });
    target.tvPremiumAccount = Utils.findRequiredViewAsType(source, R.id.tv_premium_account, "field 'tvPremiumAccount'", TextView.class);
    target.bannerContent = Utils.findRequiredViewAsType(source, R.id.banner_content, "field 'bannerContent'", FrameLayout.class);
    // The renew and x buttons are bound only for clicks, not to fields; the x button calls the
    // same onRemoveTimerClick as btnRemoveTimer, so two views share one action.
    view = Utils.findRequiredView(source, R.id.btn_renew_timer, "method 'onRenewTimerClick'");
    renewTimerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRenewTimerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_remove_timer_x, "method 'onRemoveTimerClick'");
    removeTimerXClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveTimerClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainFreeFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws here instead of clearing
    // bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBtnConnect = null;
    target.layoutSessionTimer = null;
    target.btnRemoveTimer = null;
    target.tvSessionTimer = null;
    target.viewLine = null;
    target.btnPremiumAccount = null;
    target.tvPremiumAccount = null;
    target.bannerContent = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the fragment.
    removeTimerClickView.setOnClickListener(null);
    removeTimerClickView = null;
    premiumAccountClickView.setOnClickListener(null);
    premiumAccountClickView = null;
    renewTimerClickView.setOnClickListener(null);
    renewTimerClickView = null;
    removeTimerXClickView.setOnClickListener(null);
    removeTimerXClickView = null;

    // The superclass clears the shared fields and listeners last, after this class has cleared its
    // own.
    super.unbind();
  }
}
