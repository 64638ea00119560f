/*
 * Stand-in for the Facebook SDK's LoginResult (part of the Facebook stand-in, see
 * com.facebook.StandInFacebook): a successful login and the token it gave.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
