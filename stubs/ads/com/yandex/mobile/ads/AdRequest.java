// Stand-in for Yandex Mobile Ads' ad request: the ad service is not rebuilt here.
package com.yandex.mobile.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
