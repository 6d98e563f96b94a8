/*
 * Tracks the state of one full-screen ad and tells its listeners about every state set. Subclasses
 * report SDK events through onLoading, onLoaded, onOpened, onClosed and onError. Listeners are
 * called on a copy of the list, so a listener may remove itself while it is being told.
 */
package com.selrorex.model.ads;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public abstract class FullScreenAdView implements IAdInfo {

    public enum State {
        NONE,
        LOADING,
        LOADED,
        SHOW,
        CLOSED,
        ERROR
    }

    public interface Listener {

        void onState(@NonNull FullScreenAdView view, @NonNull State state);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private State state = State.NONE;

    @NonNull
    public State getState() {
        return state;
    }

    public void addListener(@NonNull Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull Listener listener) {
        listeners.remove(listener);
    }

    public void destroy() {
        // Only drops the listeners; the state is kept.
        listeners.clear();
    }

    // The subclasses call the SDK only when these allow it.
    public boolean load() {
        // Loading is allowed from NONE, CLOSED or ERROR, so a closed or failed ad can be loaded
        // again.
        return State.LOADING != state && State.LOADED != state && State.SHOW != state;
    }

    public boolean show() {
        return State.LOADED == state;
    }

    protected void onLoading() {
        setState(State.LOADING);
    }

    protected void onLoaded() {
        setState(State.LOADED);
    }

    protected void onOpened() {
        setState(State.SHOW);
    }

    // Only the first close counts: an interstitial also reports one when its activity is destroyed.
    protected void onClosed() {
        if (State.SHOW == state) {
            setState(State.CLOSED);
        }
    }

    protected void onError() {
        setState(State.ERROR);
    }

    private void setState(@NonNull State state) {
        // Listeners hear every call even when the state is unchanged; two onError calls give two
        // ERROR events.
        this.state = state;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onState(this, state);
        }
    }
}
