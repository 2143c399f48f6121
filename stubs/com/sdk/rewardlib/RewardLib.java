/*
 * Stand-in for the reward gift library, a reward service that can't be had here. Init puts a
 * floating "Gift" button on the activity, at the configured side and margins; its visibility can
 * be switched from any thread (the change is made on the activity's UI thread); an event grants
 * the bonus at once with a new order id.
 */
package com.sdk.rewardlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.UUID;

public class RewardLib {
    private static boolean initialized;
    private static boolean alignRight;
    private static int marginX;
    private static int marginY;
    private static Button giftButton;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setFloatConfig(boolean right, int horizontalMargin, int verticalMargin) {
        alignRight = right;
        marginX = horizontalMargin;
        marginY = verticalMargin;
    }

    public static void init(Context context) {
        initialized = true;
        if (context instanceof Activity) {
            setGiftVisibility((Activity) context, true);
        }
    }

    public static void setGiftVisibility(final Activity activity, final boolean visible) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGift(activity, visible);
            }
        });
    }

    private static void showGift(Activity activity, boolean visible) {
        if (giftButton == null || giftButton.getContext() != activity) {
            giftButton = new Button(activity);
            giftButton.setText("Gift");
            giftButton.setTextColor(Color.WHITE);
            giftButton.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | (alignRight ? Gravity.RIGHT : Gravity.LEFT));
            params.setMargins(marginX, marginY, marginX, marginY);
            activity.addContentView(giftButton, params);
        }
        giftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void onEvent(Activity activity, RewardCallBack callBack) {
        callBack.onGetBonus(UUID.randomUUID().toString());
    }

    public static void onDestroy(Activity activity) {
        if (giftButton != null && giftButton.getContext() == activity) {
            giftButton = null;
        }
    }
}
