/*
 * Groups the per-service tracking sections and a tags string returned by Config.getTrackingConfig.
 * None of these fields is created up front, so each getter returns null when its key is missing.
 * The setters let code fill the sections in, for example in a defaults object.
 */
package com.selrorex.model.config;

public final class TrackingConfig {
    private FirebaseConfig firebaseConfig;
    private GoogleConfig googleConfig;
    private FacebookConfig facebookConfig;
    private String tags;

    public FirebaseConfig getFirebaseConfig() {
        return firebaseConfig;
    }

    public void setFirebaseConfig(FirebaseConfig firebaseConfig) {
        this.firebaseConfig = firebaseConfig;
    }

    public GoogleConfig getGoogleConfig() {
        return googleConfig;
    }

    public void setGoogleConfig(GoogleConfig googleConfig) {
        this.googleConfig = googleConfig;
    }

    public FacebookConfig getFacebookConfig() {
        return facebookConfig;
    }

    public void setFacebookConfig(FacebookConfig facebookConfig) {
        this.facebookConfig = facebookConfig;
    }

    public String getTags() {
        return tags;
    }
}
