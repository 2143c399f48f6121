/* Stand-in for the reward gift library's callback (see RewardLib in stubs/). */
package com.sdk.rewardlib;

public interface RewardCallBack {
    void onGetBonus(String orderid);
}
