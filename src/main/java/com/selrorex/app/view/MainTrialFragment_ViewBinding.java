/*
 * Binds the four trial-specific views of a MainTrialFragment layout to its fields after the
 * superclass has bound the shared ones, and clears them again on unbind. Unlike the free variant,
 * it registers no click listeners, so unbind only nulls fields before delegating upward.
 */
package com.selrorex.app.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.selrorex.app.R;

public final class MainTrialFragment_ViewBinding extends MainTypeFragment_ViewBinding {
  private MainTrialFragment target;

  @UiThread
  public MainTrialFragment_ViewBinding(MainTrialFragment target, View source) {
    super(target, source);

    this.target = target;

    target.layoutBtnConnect = Utils.findRequiredViewAsType(source, R.id.layout_btn_connect, "field 'layoutBtnConnect'", FrameLayout.class);
    target.layoutSessionTimer = Utils.findRequiredViewAsType(source, R.id.layout_session_timer, "field 'layoutSessionTimer'", ViewGroup.class);
    target.tvSessionTimer = Utils.findRequiredViewAsType(source, R.id.tv_session_timer, "field 'tvSessionTimer'", TextView.class);
    target.bannerContent = Utils.findRequiredViewAsType(source, R.id.banner_content, "field 'bannerContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainTrialFragment target = this.target;
    // target is nulled on the first call, so calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBtnConnect = null;
    target.layoutSessionTimer = null;
    target.tvSessionTimer = null;
    target.bannerContent = null;

    super.unbind();
  }
}
