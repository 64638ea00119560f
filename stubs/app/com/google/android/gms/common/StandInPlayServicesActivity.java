/*
 * Stand-in for the Google Play services screens the app opens (part of the Play services stand-in):
 * the account picker (StandInPlayServices.ACTION_CHOOSE_ACCOUNT) answers the stand-in account, and
 * the consent screen (StandInPlayServices.ACTION_CONSENT) grants consent. Each finishes at once with
 * RESULT_OK.
 */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StandInPlayServicesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (StandInPlayServices.ACTION_CONSENT.equals(getIntent().getAction())) {
            StandInPlayServices.consentNeeded = false;
        } else {
            StandInPlayServices.addAccount(this);
            result.putExtra(AccountManager.KEY_ACCOUNT_NAME, StandInPlayServices.ACCOUNT_NAME);
            result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, StandInPlayServices.ACCOUNT_TYPE);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
