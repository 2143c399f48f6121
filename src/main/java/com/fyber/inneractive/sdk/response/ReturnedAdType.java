package com.fyber.inneractive.sdk.response;

/** The ad types the exchange replies with: marketplace creatives, or a programmatic network's ad. */
public enum ReturnedAdType {
    RETURNED_ADTYPE_HTML(1),
    RETURNED_ADTYPE_VAST(2),
    RETURNED_ADTYPE_PMN(3);

    public final int value;

    ReturnedAdType(int value) {
        this.value = value;
    }

    /** The type with this value, or null for an unknown one. */
    public static ReturnedAdType fromValue(int value) {
        for (ReturnedAdType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
