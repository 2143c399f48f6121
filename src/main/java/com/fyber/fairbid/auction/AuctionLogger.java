package com.fyber.fairbid.auction;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;

import java.util.Locale;

/** An auction's debug log, each line tagged with its placement and ad type. */
final class AuctionLogger {
    private final String prefix;

    AuctionLogger(int placementId, Constants.AdType adType, AuctionAgent agent) {
        prefix = "Auction [" + adType + " " + placementId + "] ";
    }

    void log(String message, Object... arguments) {
        Logger.debug(prefix + (arguments.length == 0 ? message : String.format(Locale.ENGLISH, message, arguments)));
    }
}
