package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

/** A network adapter that also bids programmatically. */
public abstract class PMNNetworkAdapter extends NetworkAdapter {
    /** The network's programmatic info for this model and ad type, or null when it has none. */
    public abstract PMNNetworkInfo getPMNNetworkInfo(NetworkModel networkModel, Constants.AdType adType);
}
