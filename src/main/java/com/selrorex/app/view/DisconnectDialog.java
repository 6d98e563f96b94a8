package com.selrorex.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;

import com.selrorex.app.R;
import com.selrorex.arch.Provider;
import com.selrorex.model.ads.IAdsUseCase;
import com.selrorex.model.ads.IBannerAdView;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.view.BaseDialog;

/**
 * Asks before disconnecting, with the disconnect banner (there is none for premium users).
 */
public final class DisconnectDialog extends BaseDialog
        implements DialogInterface.OnClickListener, IAdsUseCase.BannerSubscriber {

    private FrameLayout bannerContent;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        bannerContent = new FrameLayout(getContext());
        // bannerContent must exist before subscribing, since onBanners writes into it. This pairs
        // with unsubscribe in onDestroyView.
        Provider.get(IAdsUseCase.class).subscribe(this);
        return new AlertDialog.Builder(getContext())
                .setMessage(R.string.disconnect_question)
                .setView(bannerContent)
                .setPositiveButton(R.string.disconnect, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            Provider.get(VpnClientUseCase.class).disconnect(true);
        } else {
            // Any other button keeps the connection, as cancel does.
            keepConnection();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a touch outside also keeps the connection.
        super.onCancel(dialog);
        keepConnection();
    }

    @Override
    public void onBanners(@Nullable IBannerAdView banner, @Nullable IBannerAdView disconnectBanner) {
        // Cleared first so repeated deliveries never stack two banners.
        bannerContent.removeAllViews();
        View view = disconnectBanner != null ? disconnectBanner.banner() : null;
        // A view with a parent still sits in another container, and addView would throw, so it is
        // skipped.
        if (view != null && view.getParent() == null) {
            bannerContent.addView(view);
        }
    }

    /**
     * The banner is handed back, so the next dialog can show it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribed before clearing, so no banner arrives into the emptied container.
        Provider.get(IAdsUseCase.class).unsubscribe(this);
        bannerContent.removeAllViews();
    }

    /**
     * The connect switch went off before this dialog asked, and a kept connection has no state
     * change that would turn it on again, so the main fragment gets the current state once more.
     */
    private void keepConnection() {
        // Does nothing unless the fragment in R.id.content is an Observer.
        Fragment main = getFragmentManager().findFragmentById(R.id.content);
        if (main instanceof VpnClientUseCase.Observer) {
            ((VpnClientUseCase.Observer) main).onVpnClientStateChanged(
                    Provider.get(VpnClientUseCase.class).getState());
        }
    }
}
