package com.lorrivan.fish

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

/**
 * The maker's other puzzle apps: the promo apps page that the start screen's promo reads, in a WebView.
 */
class AppsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_apps)

        val webView = findViewById<WebView>(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            // Links open outside the app, as on the start screen.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        }
        webView.loadUrl(
            "https://promo.example/promo/promo_apps_puzzles.php?app=" + packageName + "&language=" + Locale.getDefault().language
        )

        findViewById<ImageButton>(R.id.goBk).setOnClickListener {
            onBackPressed()
        }
    }
}
