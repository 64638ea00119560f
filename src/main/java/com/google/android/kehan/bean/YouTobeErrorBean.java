package com.google.android.kehan.bean;

/**
 * One entry of the "errors" list of a YouTube Data API error body: the text shown to the user and
 * the help link the API gives with it, if any.
 */
public class YouTobeErrorBean {
    public String message;
    public String extendedHelp;
}
