/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service is not rebuilt here): a request with no
 * targeting, built by its Builder.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /**
     * The request went through but no ad was there to serve.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
