/*
 * Binds the views every main screen variant shares, the location button, connect switch and error
 * text, to MainTypeFragment fields. It routes the location and what-is-my-ip buttons to their
 * click handlers through debouncing listeners. Subclass bindings call this constructor first and
 * this unbind last. unbind is marked CallSuper so overriding bindings must reach it; it throws on
 * a second call, clears the three fields and detaches both listeners.
 */
package com.selrorex.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selrorex.app.R;
import com.selrorex.app.widget.ButtonAutoResizeText;

public class MainTypeFragment_ViewBinding implements Unbinder {
  private MainTypeFragment target;

  private View locationClickView;

  private View whatIsMyIpClickView;

  @UiThread
  public MainTypeFragment_ViewBinding(final MainTypeFragment target, View source) {
    this.target = target;

    View view;
    // The location button is looked up once and used both as the btnLocation field and as the
    // click target kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_location, "field 'btnLocation' and method 'onLocationClick'");
    target.btnLocation = Utils.castView(view, R.id.btn_location, "field 'btnLocation'", ButtonAutoResizeText.class);
    locationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    target.btnConnect = Utils.findRequiredViewAsType(source, R.id.btn_connect, "field 'btnConnect'", SwitchCompat.class);
    target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", TextView.class);
    // The what-is-my-ip button is wired for clicks only and has no field on the fragment.
    view = Utils.findRequiredView(source, R.id.btn_what_is_my_ip, "method 'onWhatIsMyIpClick'");
    whatIsMyIpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhatIsMyIpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTypeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLocation = null;
    target.btnConnect = null;
    target.tvError = null;

    locationClickView.setOnClickListener(null);
    locationClickView = null;
    whatIsMyIpClickView.setOnClickListener(null);
    whatIsMyIpClickView = null;
  }
}
