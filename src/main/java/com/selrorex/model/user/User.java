/*
 * Account state that is stored and fetched as JSON. Username and password have no setters and get
 * values only from Gson parsing. Type and timer flag can be changed within the package.
 */
package com.selrorex.model.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class User {

    private String username;
    private String password;
    /**
     * Also kept when Gson parses JSON that lacks this field, because the implicit no-arg
     * constructor runs the initializers.
     */
    private UserType type = UserType.FREE;
    private boolean timerEnabled = true;

    @Nullable
    public String getUsername() {
        return username;
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    @NonNull
    public UserType getType() {
        return type;
    }

    /**
     * Package-private, so changes go through UserUseCase, which persists them and notifies
     * subscribers.
     */
    void setType(@NonNull UserType type) {
        this.type = type;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    void setTimerEnabled(boolean timerEnabled) {
        this.timerEnabled = timerEnabled;
    }
}
