/*
 * Holds a placement's numeric id, name and ad type, all fixed at construction.
 */
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.internal.Constants;

public final class Placement {
    public final int id;
    public final String name;
    public final Constants.AdType adType;

    public Placement(int id, String name, Constants.AdType adType) {
        this.id = id;
        this.name = name;
        this.adType = adType;
    }
}
