/*
 * Holds the current User and keeps it in step with local storage, the server and subscribers. It
 * starts from the locally saved user if there is one. Server fetches and subscription updates
 * replace the user through the shared callback. Local changes to type or timer flag change the
 * user in place. Every replacement or change is saved and sent to all subscribers.
 */
package com.selrorex.model.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selrorex.model.ResponseCallback;
import com.selrorex.model.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public final class UserUseCase {

    private final UserLocalRepository localRepository;
    private final UserRemoteRepository remoteRepository;
    private final List<Subscriber> subscribers = new ArrayList<>();
    /**
     * Never null: taken from the cache or the constructor argument, then only replaced with
     * non-null users.
     */
    private User user;

    /**
     * Shared by user() and subscription(). Success replaces and saves the user. Failure is only
     * printed, and the current user stays.
     */
    private final ResponseCallback<User> userCallback = new ResponseCallback<User>() {
        @Override
        public void onError(@NonNull Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onSuccess(@NonNull User user) {
            setUser(user);
        }
    };

    public UserUseCase(@NonNull User user, @NonNull UserLocalRepository localRepository,
                       @NonNull UserRemoteRepository remoteRepository) {
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
        User cached = localRepository.get();
        // A saved user wins over the default passed in.
        this.user = cached != null ? cached : user;
    }

    public void subscribe(@NonNull Subscriber subscriber) {
        subscribers.add(subscriber);
        // The new subscriber gets the current user at once.
        subscriber.onUser(user);
    }

    public void unsubscribe(@NonNull Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    @NonNull
    public User getUser() {
        return user;
    }

    public void setDomain(@Nullable String domain) {
        // Applies to every later request made through the remote repository.
        remoteRepository.setDomain(domain);
    }

    public void user() {
        remoteRepository.user(userCallback);
    }

    // The user whose shared link brought this install gets the credit on the service.
    public void referrer(@NonNull String referrerUserId) {
        remoteRepository.referrer(referrerUserId, new ResponseCallback<Integer>() {
            @Override
            public void onError(@NonNull Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(@NonNull Integer responseCode) {
            }
        });
    }

    public void installReferrer(@NonNull String referrer, @NonNull ResponseCallback<Integer> callback) {
        remoteRepository.installReferrer(referrer, callback);
    }

    public void setType(@NonNull UserType type) {
        // Changes the same instance that subscribers already hold, then saves it and notifies
        // them.
        user.setType(type);
        setUser(user);
    }

    public void setTimerEnabled(boolean timerEnabled) {
        user.setTimerEnabled(timerEnabled);
        setUser(user);
    }

    public void subscription(@NonNull Purchase[] purchases) {
        remoteRepository.subscription(purchases, userCallback);
    }

    /**
     * Does not update the user. The caller decides what to do with the status.
     */
    public void purchase(@NonNull Purchase[] purchases, @NonNull ResponseCallback<Integer> callback) {
        remoteRepository.purchase(purchases, callback);
    }

    private void setUser(@NonNull User user) {
        // Order matters: the field, then storage, then subscribers, so each callback reads what
        // getUser returns. Iterating a copy allows unsubscribing during the loop.
        this.user = user;
        localRepository.set(user);
        for (Subscriber subscriber : new ArrayList<>(subscribers)) {
            subscriber.onUser(user);
        }
    }

    public interface Subscriber {
        void onUser(@NonNull User user);
    }
}
