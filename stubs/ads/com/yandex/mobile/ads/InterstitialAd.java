// Stand-in for Yandex Mobile Ads' full-screen ad: the ad service is not rebuilt here. An ad counts as loaded
// once loadAd was called, and show() uses it up.
package com.yandex.mobile.ads;

import android.content.Context;

public class InterstitialAd {
    private String blockId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
