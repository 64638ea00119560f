/*
 * Stand-in for the Facebook SDK's GraphRequest (part of the Facebook stand-in, see StandInFacebook):
 * a request to the stand-in Graph; the answer reaches the callback on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final String method;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, String method, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, "GET", callback);
    }

    /**
     * The stand-in Graph's POSTs take no fields, so the body is not kept.
     */
    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath,
            JSONObject graphObject, Callback callback) {
        return new GraphRequest(accessToken, graphPath, "POST", callback);
    }

    public void executeAsync() {
        final GraphResponse response = StandInFacebook.answer(accessToken, method, graphPath);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
