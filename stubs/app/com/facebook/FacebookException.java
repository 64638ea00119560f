/*
 * Stand-in for the Facebook SDK's FacebookException (part of the Facebook stand-in, see
 * StandInFacebook): a failed login.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
