/*
 * Stand-in for the Facebook SDK's FacebookRequestError (part of the Facebook stand-in, see
 * StandInFacebook): the error a Graph request answered.
 */
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
