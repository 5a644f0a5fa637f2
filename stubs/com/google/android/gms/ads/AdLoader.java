package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for the mobile ads SDK's native ad loader (no ad service is reached): online it hands
 * the requested number of placeholder ads to the listener, one main-thread post each; offline it
 * reports a network error to the ad listener.
 */
public class AdLoader {
    private final Context context;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
    private final AdListener adListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pending;

    private AdLoader(Builder builder) {
        context = builder.context;
        adLoadedListener = builder.adLoadedListener;
        adListener = builder.adListener;
    }

    public void loadAds(AdRequest request, int count) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            handler.post(() -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
            return;
        }
        pending += count;
        for (int i = 1; i <= count; i++) {
            UnifiedNativeAd ad = new UnifiedNativeAd("Placeholder ad " + i, "A stand-in native ad", "Open");
            handler.post(() -> {
                pending--;
                adLoadedListener.onUnifiedNativeAdLoaded(ad);
            });
        }
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public static class Builder {
        private final Context context;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private AdListener adListener;

        /**
         * The ad unit ID is ignored in this stub, while the SDK's builder uses it to choose which
         * ad unit the loader requests ads for.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            adLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
