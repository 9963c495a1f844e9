// Stand-in for Google Mobile Ads' banner view: the ad service is not rebuilt here. A loaded banner shows as
// a plain grey box.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFFCFD8DC);
    }
}
