/*
 * Stand-in for Google Mobile Ads' banner AdView (an ad service, not served from Maven Central):
 * loading an ad shows the placeholder word "Ad" instead of fetching one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
