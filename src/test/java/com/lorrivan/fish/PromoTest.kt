/*
 * Exercises the start screen's promo download against a local PromoServer. Each test keeps the
 * page the server should return and runs GetPromoTask to its end. It then checks the WebView, the
 * next started activity and the global SHOW_VIDEO, which promo() resets first.
 */
package com.lorrivan.fish

import android.os.Looper
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import promo.PromoServer
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PromoTest {
    @get:Rule
    val pages = TemporaryFolder()

    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun webView() = shadowOf(main.view<WebView>("webView")) as ShadowWebView

    /** Runs the start screen's own download against the stand-in server, with the page it keeps, if any. */
    private fun promo(page: String?) {
        SHOW_VIDEO = 0
        val language = Locale.getDefault().language
        // The server answers with <package>/<language>.html under the folder root. With null no
        // file is written, so it answers 404.
        if (page != null) File(pages.newFolder(main.packageName), "$language.html").writeText(page)
        PromoServer(0, pages.root.toPath()).use {
            val address = it.address() + "/promo/promo_apps_puzzles.php?app=" + main.packageName + "&language=" + language
            // get() waits for the task to finish. The idle() below then runs anything it posted to
            // the main looper before the asserts.
            main.GetPromoTask(main.view("webView"), address).execute().get()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsThePage() {
        promo("<p>More puzzles</p>")
        assertEquals("<p>More puzzles</p>", webView().lastLoadDataWithBaseURL.data)
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(0, SHOW_VIDEO)
    }

    @Test
    fun stopAndVideoMarkers() {
        // One page carries both markers, so StopActivity is started and SHOW_VIDEO goes from 0 to
        // 1.
        promo("<p>APP_STOP APP_VIDEO</p>")
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(StopActivity::class.java.name, intent.component!!.className)
        val stop = Robolectric.buildActivity(StopActivity::class.java, intent).setup().get()
        assertEquals(1, SHOW_VIDEO)
        // Leaving StopActivity finishes it by way of finishAffinity.
        stop.onBackPressed()
        assertTrue(stop.isFinishing)
    }

    @Test
    fun missingPageShowsNothing() {
        promo(null)
        assertNull(webView().lastLoadDataWithBaseURL)
    }

    @Test
    fun linksOpenOutside() {
        // true means the WebView does not load the link itself; an outside activity is started
        // with it instead.
        assertTrue(webView().webViewClient.shouldOverrideUrlLoading(main.view("webView"), "https://example.org/app"))
        assertEquals("https://example.org/app", shadowOf(main).nextStartedActivity.dataString)
    }
}
