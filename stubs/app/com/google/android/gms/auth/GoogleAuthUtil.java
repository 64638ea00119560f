/*
 * Stand-in for Google Play services' GoogleAuthUtil (part of the Play services stand-in, see
 * com.google.android.gms.common.StandInPlayServices): the OAuth token of the stand-in account.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.StandInPlayServices;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * The stand-in account gets StandInPlayServices.TOKEN for any scope, once it has consented
     * (StandInPlayServices.consentNeeded); any other account is refused.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (StandInPlayServices.availability != 0) {
            throw new GooglePlayServicesAvailabilityException(StandInPlayServices.availability,
                    "GooglePlayServicesNotAvailable", null);
        }
        if (!StandInPlayServices.ACCOUNT_NAME.equals(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        if (StandInPlayServices.consentNeeded) {
            throw new UserRecoverableAuthException("NeedPermission",
                    new Intent(StandInPlayServices.ACTION_CONSENT));
        }
        return StandInPlayServices.TOKEN;
    }

    /**
     * The stand-in token never changes, so there is nothing to drop.
     */
    public static void invalidateToken(Context context, String token) {
    }
}
