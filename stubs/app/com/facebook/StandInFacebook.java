/*
 * Stand-in for Facebook's sign-in and Graph service (services that cannot be had here): its state.
 * One stand-in user (USER_ID, token USER_TOKEN) signs in; the user manages one page (PAGE_ID, with
 * its own token PAGE_TOKEN) and belongs to one event and one group. The Graph answers, in-process,
 * the calls FaceBookLogin makes: GET /me/accounts, /me/events, /me/groups and
 * POST /{me|id}/live_videos, which makes a live video whose stream_url is rtmpBase + its id.
 * Tests may set cancelLogin (the user cancels the login), loginError (the login fails with that
 * message), graphError (every Graph request answers an error with that message) and rtmpBase;
 * reset() puts everything back.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class StandInFacebook {

    public static final String APP_ID = "100000";
    public static final String USER_ID = "100001";
    public static final String USER_TOKEN = "standin-user-token";
    public static final String PAGE_ID = "100002";
    public static final String PAGE_NAME = "Stand-in Page";
    public static final String PAGE_TOKEN = "standin-page-token";
    public static final String EVENT_ID = "100003";
    public static final String EVENT_NAME = "Stand-in Event";
    public static final String GROUP_ID = "100004";
    public static final String GROUP_NAME = "Stand-in Group";

    public static String rtmpBase;
    public static boolean cancelLogin;
    public static String loginError;
    public static String graphError;

    /** The live videos made so far, oldest first: {"id", "owner", "stream_url"}. */
    public static final List<JSONObject> liveVideos = new ArrayList<JSONObject>();
    private static int nextId;

    static {
        reset();
    }

    private StandInFacebook() {
    }

    public static synchronized void reset() {
        rtmpBase = "rtmp://127.0.0.1:1935/rtmp/";
        cancelLogin = false;
        loginError = null;
        graphError = null;
        liveVideos.clear();
        nextId = 200001;
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The Graph's answer to one request.
     */
    static synchronized GraphResponse answer(AccessToken accessToken, String method, String graphPath) {
        if (graphError != null) {
            return new GraphResponse(new FacebookRequestError(graphError));
        }
        String owner;
        if (accessToken != null && USER_TOKEN.equals(accessToken.getToken())) {
            owner = USER_ID;
        } else if (accessToken != null && PAGE_TOKEN.equals(accessToken.getToken())) {
            owner = PAGE_ID;
        } else {
            return new GraphResponse(new FacebookRequestError("Invalid OAuth access token."));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if ("GET".equals(method) && owner.equals(USER_ID) && path.equals("me/accounts")) {
                return list(new JSONObject().put("id", PAGE_ID).put("name", PAGE_NAME).put("access_token", PAGE_TOKEN));
            } else if ("GET".equals(method) && path.equals("me/events")) {
                return list(owner.equals(USER_ID) ? new JSONObject().put("id", EVENT_ID).put("name", EVENT_NAME) : null);
            } else if ("GET".equals(method) && path.equals("me/groups")) {
                return list(owner.equals(USER_ID) ? new JSONObject().put("id", GROUP_ID).put("name", GROUP_NAME) : null);
            } else if ("POST".equals(method) && path.endsWith("/live_videos")) {
                String node = path.substring(0, path.length() - "/live_videos".length());
                if (node.equals("me")) {
                    node = owner;
                } else if (!(owner.equals(USER_ID) && (node.equals(EVENT_ID) || node.equals(GROUP_ID)))) {
                    return new GraphResponse(new FacebookRequestError("Unsupported post request."));
                }
                String id = String.valueOf(nextId++);
                String streamUrl = rtmpBase + id;
                liveVideos.add(new JSONObject().put("id", id).put("owner", node).put("stream_url", streamUrl));
                return new GraphResponse(new JSONObject().put("id", id).put("stream_url", streamUrl));
            }
        } catch (JSONException e) {
            return new GraphResponse(new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(new FacebookRequestError("Unknown path components: /" + path));
    }

    private static GraphResponse list(JSONObject item) {
        JSONArray data = new JSONArray();
        if (item != null) {
            data.put(item);
        }
        try {
            return new GraphResponse(new JSONObject().put("data", data));
        } catch (JSONException e) {
            return new GraphResponse(new FacebookRequestError(e.getMessage()));
        }
    }
}
