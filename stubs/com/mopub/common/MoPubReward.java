/* Stand-in for MoPub's reward (see MoPub in stubs/): a label and an amount. */
package com.mopub.common;

public class MoPubReward {
    public final String label;
    public final int amount;

    public MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }
}
