/*
 * Stand-in for Google Play services' AccountPicker (part of the Play services stand-in, see
 * StandInPlayServices): the picker intent opens StandInPlayServicesActivity, which answers the
 * stand-in account.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return new Intent(StandInPlayServices.ACTION_CHOOSE_ACCOUNT);
    }
}
