/*
 * Stand-in for the Facebook SDK's FacebookSdk (part of the Facebook stand-in, see StandInFacebook).
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * The stand-in needs no setting up.
     */
    public static void sdkInitialize(Context context) {
    }
}
