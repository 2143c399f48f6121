/* Stand-in for IronSource's placement (see IronSource in stubs/): the rewarded placement shown. */
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String name;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        this.name = name;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        return name + ": " + rewardAmount + " " + rewardName;
    }
}
