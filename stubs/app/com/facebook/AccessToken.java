/*
 * Stand-in for the Facebook SDK's AccessToken (part of the Facebook stand-in, see StandInFacebook):
 * a token with the app and user it was given for; the current one is the signed-in user's.
 */
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;

    /**
     * Only the token, app id and user id are kept; the permissions, the source of the token and
     * its times do not matter to the stand-in Graph.
     */
    public AccessToken(String accessToken, String applicationId, String userId,
            Collection<String> permissions, Collection<String> declinedPermissions,
            Object accessTokenSource, Date expirationTime, Date lastRefreshTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }
}
