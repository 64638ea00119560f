/*
 * Stand-in for Google Play services' UserRecoverableAuthException (part of the Play services
 * stand-in, see com.google.android.gms.common.StandInPlayServices): a token request that needs the
 * user; getIntent opens the screen where the user fixes it.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
