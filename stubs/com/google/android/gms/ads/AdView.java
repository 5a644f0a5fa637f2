package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the mobile ads SDK's banner view (no ad service is reached): loadAd shows a plain
 * placeholder banner.
 */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Ignores the request; the real view fetches a banner remotely.
        removeAllViews();
        TextView banner = placeholder(getContext());
        banner.setMinimumWidth(320);
        banner.setMinimumHeight(50);
        addView(banner);
    }

    /** The plain "Ad" label that the banner and the interstitial show. */
    static TextView placeholder(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.rgb(233, 30, 99));
        return label;
    }
}
