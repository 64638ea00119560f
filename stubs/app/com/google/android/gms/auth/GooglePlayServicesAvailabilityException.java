/*
 * Stand-in for Google Play services' GooglePlayServicesAvailabilityException (part of the Play
 * services stand-in, see com.google.android.gms.common.StandInPlayServices), which the served
 * google-api-client-android catches and wraps: a token request made while Play services is not
 * available.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
