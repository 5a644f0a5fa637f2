package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's ad listener: the loader calls onAdFailedToLoad when a load
 * fails.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
