/*
 * Stand-in for the Facebook SDK's LoginManager (part of the Facebook stand-in, see
 * com.facebook.StandInFacebook): each login signs in the stand-in user, or is cancelled or fails as
 * StandInFacebook says; the registered callback hears of it on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.StandInFacebook;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Activity and permissions are ignored and no login screen opens. This stub posts the outcome
     * to the main looper, while the Facebook SDK opens its login activity and reports back through
     * CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    private void logIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (StandInFacebook.cancelLogin) {
                    callback.onCancel();
                } else if (StandInFacebook.loginError != null) {
                    callback.onError(new FacebookException(StandInFacebook.loginError));
                } else {
                    AccessToken token = new AccessToken(StandInFacebook.USER_TOKEN, StandInFacebook.APP_ID,
                            StandInFacebook.USER_ID, null, null, null, null, null);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
