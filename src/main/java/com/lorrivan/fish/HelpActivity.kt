/*
 * Shows a help screen with an image for one item, plus ads from one of two networks. The
 * `adsRegion` and `adsCounter` values are read from outside this class and decide which network is
 * used. They also decide whether an interstitial ad is loaded. The image path comes from the
 * `pzID` intent extra, and the image is sized to the screen width.
 */
package com.lorrivan.fish

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdSize

class HelpActivity : AppCompatActivity() {
    /**
     * These `lateinit` fields are set only in the `onCreate` branch that matches `adsRegion`, so
     * reading any other one throws `UninitializedPropertyAccessException`.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    lateinit var mAdView: AdView
    lateinit var yAdView: com.yandex.mobile.ads.AdView
    private lateinit var yInterstitialAd: com.yandex.mobile.ads.InterstitialAd
    lateinit var yAdRequest: AdRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)

        // Region 1 uses Google Mobile Ads and region 2 uses Yandex. Any other value loads no ads.
        if (adsRegion == 1) {
            findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
            mAdView = findViewById(R.id.adView)
            val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
            mAdView.loadAd(adRequest)
            // The interstitial is created and loaded only while `adsCounter` is 0.
            if (adsCounter == 0) {
                MobileAds.initialize(this, getString(R.string.ads_id))
                mInterstitialAd = InterstitialAd(this)
                mInterstitialAd.adUnitId = getString(R.string.ads_interstitial)
                mInterstitialAd.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
            }
        }

        if (adsRegion == 2) {
            findViewById<com.yandex.mobile.ads.AdView>(R.id.banner_view).visibility = View.VISIBLE
            yAdView = findViewById(R.id.banner_view)
            yAdView.blockId = getString(R.string.ya_banner)
            yAdView.adSize = AdSize.BANNER_320x50
            yAdRequest = AdRequest.Builder().build()
            yAdView.loadAd(yAdRequest)
            if (adsCounter == 0) {
                yInterstitialAd = com.yandex.mobile.ads.InterstitialAd(this)
                yInterstitialAd.blockId = getString(R.string.ya_interstitial)
                yInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        // If the extra is missing, the id defaults to 0 and the path becomes `img/0/img.jpg`.
        val id = intent.getIntExtra("pzID", 0)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // For example, a screen 1080 px wide gives a 1060×1060 target for the image.
        val size = displayMetrics.widthPixels - 20
        Glide.with(this)
            .load("file:///android_asset/img/$id/img.jpg")
            .override(size, size)
            .into(findViewById<ImageView>(R.id.imageHelp))

        // The on-screen back button behaves the same as the system back action.
        findViewById<ImageButton>(R.id.goBk).setOnClickListener {
            onBackPressed()
        }
    }
}
