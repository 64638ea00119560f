/*
 * Stand-in for the Facebook SDK's GraphResponse (part of the Facebook stand-in, see
 * StandInFacebook): the JSON a Graph request answered, or its error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        this.error = null;
    }

    GraphResponse(FacebookRequestError error) {
        this.jsonObject = null;
        this.error = error;
    }

    public final JSONObject getJSONObject() {
        return jsonObject;
    }

    public final FacebookRequestError getError() {
        return error;
    }
}
