package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's ad request (the ad service is not rebuilt here): an empty
 * request made by its Builder.
 */
public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
