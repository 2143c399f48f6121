/*
 * Holds network adapters keyed by their canonical names; the map is filled once at construction
 * and only read by name afterwards.
 */
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.Map;
import java.util.HashMap;

/** The network adapters at hand, by canonical name. */
public final class AdapterPool {
    private final Map<String, NetworkAdapter> adapters = new HashMap<>();

    /**
     * When two adapters share a canonical name, the later one replaces the earlier one.
     */
    public AdapterPool(NetworkAdapter... networkAdapters) {
        for (NetworkAdapter adapter : networkAdapters) {
            adapters.put(adapter.getCanonicalName(), adapter);
        }
    }

    public NetworkAdapter getAdapter(String canonicalName) {
        return adapters.get(canonicalName);
    }
}
