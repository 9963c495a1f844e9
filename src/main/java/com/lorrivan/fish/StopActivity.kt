package com.lorrivan.fish

import android.os.Bundle
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

/**
 * Shown when the promo page stops the app: a notice, and leaving it closes every screen of the app.
 */
class StopActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_stop)

        findViewById<ImageButton>(R.id.btExit).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        finishAffinity()
    }
}
