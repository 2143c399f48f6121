package com.mopub.jlog;

/**
 * The states an ad unit passes through in JDAdMasterManager's ads queue, from its load start to its
 * close.
 */
public class JDAdStatus {
    public static final String AD_STATUS_LOAD_ING = "loading";
    public static final String AD_STATUS_LOAD_SUCCESS = "loaded";
    public static final String AD_STATUS_LOAD_FAIL = "loadFailed";
    public static final String AD_STATUS_SHOWING = "showing";
    public static final String AD_STATUS_READY_TO_CLICK_OR_CLOSE = "readyToClickOrClose";
    public static final String AD_STATUS_CLOSE_ADD = "closed";
}
