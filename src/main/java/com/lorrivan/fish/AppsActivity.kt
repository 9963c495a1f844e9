package com.lorrivan.fish

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

/**
 * The maker's other puzzle apps: the promo apps page that the start screen's promo reads, in a WebView.
 */
class AppsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_apps)

        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = OutsideLinks()
        webView.loadUrl(promoAddress(this))

        findViewById<ImageButton>(R.id.goBk).setOnClickListener {
            onBackPressed()
        }
    }
}
