/*
 * Stand-in for the Facebook SDK's FacebookCallback (part of the Facebook stand-in, see
 * StandInFacebook): how a login ends.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
