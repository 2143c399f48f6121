/*
 * Carries an ad type, adapter pool id and network model to an adapter; the builder fixes the ad
 * type and lets the other two be set as public fields before build copies them.
 */
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;

/** What an adapter is asked to show, or whether it is ready to. */
public final class DisplayOptions {
    public final Constants.AdType adType;
    public final int adapterPoolId;
    public final NetworkModel networkModel;

    private DisplayOptions(Builder builder) {
        adType = builder.adType;
        adapterPoolId = builder.adapterPoolId;
        networkModel = builder.networkModel;
    }

    public static Builder builder(Constants.AdType adType) {
        return new Builder(adType);
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public static final class Builder {
        final Constants.AdType adType;
        /**
         * Defaults to 0, and networkModel to null, when never set; changes after build do not
         * reach options already built.
         */
        public int adapterPoolId;
        public NetworkModel networkModel;

        Builder(Constants.AdType adType) {
            this.adType = adType;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
