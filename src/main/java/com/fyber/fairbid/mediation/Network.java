package com.fyber.fairbid.mediation;

/** Networks the auction itself knows by name. */
public enum Network {
    FYBERMARKETPLACE("marketplace");

    private final String canonicalName;

    Network(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public String getCanonicalName() {
        return canonicalName;
    }
}
