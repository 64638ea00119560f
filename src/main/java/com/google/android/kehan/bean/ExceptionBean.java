package com.google.android.kehan.bean;

import java.util.List;

/**
 * The JSON error body of a failed YouTube Data API call, as it appears after the first '{' of the
 * exception text. Only its list of errors is read.
 */
public class ExceptionBean {
    public List<YouTobeErrorBean> errors;
}
