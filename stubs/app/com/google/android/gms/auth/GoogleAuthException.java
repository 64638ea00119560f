/*
 * Stand-in for Google Play services' GoogleAuthException (part of the Play services stand-in, see
 * com.google.android.gms.common.StandInPlayServices): a token request that failed.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
