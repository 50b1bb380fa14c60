/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service, not served from Maven Central):
 * it carries nothing and asks no ad server.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
