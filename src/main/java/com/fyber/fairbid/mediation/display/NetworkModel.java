/*
 * Describes one network instance in a waterfall: its name, ids, kind, ad types, instance settings
 * and price. It also holds a fetch timeout that starts at ten seconds and can be changed after
 * construction.
 */
package com.fyber.fairbid.mediation.display;

import com.fyber.fairbid.internal.Constants;

import java.util.List;
import java.util.Map;

/** A network instance in a waterfall. */
public final class NetworkModel {
    public static final long DEFAULT_FETCH_TIMEOUT_MILLIS = 10_000;
    public final String name;
    public final int instanceId;
    public final Type type;
    public final int settingsId;
    public final int placementId;
    public final List<Constants.AdType> adTypes;
    public final Map<String, Object> instanceData;
    public final double price;
    /**
     * The only mutable field; every model starts at DEFAULT_FETCH_TIMEOUT_MILLIS, which is 10,000
     * ms.
     */
    public long fetchTimeoutMillis = DEFAULT_FETCH_TIMEOUT_MILLIS;

    public enum Type {
        TRADITIONAL_MEDIATION,
        PROGRAMMATIC_MEDIATION,
        FYBER_MARKET_PLACE
    }

    public NetworkModel(String name, int instanceId, Type type, int settingsId, int placementId,
                        List<Constants.AdType> adTypes, Map<String, Object> instanceData, double price) {
        this.name = name;
        this.instanceId = instanceId;
        this.type = type;
        this.settingsId = settingsId;
        this.placementId = placementId;
        this.adTypes = adTypes;
        this.instanceData = instanceData;
        this.price = price;
    }

    /**
     * Only PROGRAMMATIC_MEDIATION gives true; FYBER_MARKET_PLACE and TRADITIONAL_MEDIATION both
     * give false.
     */
    public boolean isProgrammatic() {
        return type == Type.PROGRAMMATIC_MEDIATION;
    }
}
