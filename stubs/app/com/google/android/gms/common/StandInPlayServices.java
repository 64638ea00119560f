/*
 * Stand-in for Google Play services (a sign-in service that cannot be had here): the state of the
 * stand-in Google account on the phone. One account, StandInPlayServices.ACCOUNT_NAME, signs in and
 * gets the fixed OAuth token TOKEN. Tests may set availability (a Play services status code; 0 means
 * available) and consentNeeded (the next token request asks for the user's consent first).
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class StandInPlayServices {

    public static final String ACCOUNT_NAME = "standin.user@gmail.com";
    public static final String ACCOUNT_TYPE = "com.google";
    public static final String TOKEN = "standin-google-token";

    /** Actions of the intents StandInPlayServicesActivity answers. */
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    /** 0: available; 1 missing, 2 needs an update, 3 disabled (the ones the user can fix). */
    public static int availability = 0;
    public static boolean consentNeeded = false;

    private StandInPlayServices() {
    }

    /**
     * Puts the stand-in account on the phone, as signing in to Play services does.
     */
    static void addAccount(Context context) {
        // the phone's one account store (under Robolectric each context has its own AccountManager)
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
        for (Account a : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (a.equals(account)) {
                return;
            }
        }
        accountManager.addAccountExplicitly(account, null, null);
    }
}
