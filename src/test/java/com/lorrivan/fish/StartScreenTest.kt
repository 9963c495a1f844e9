/*
 * Checks MainActivity as the start screen: the saved SCORE string and the star images it drives,
 * and thumbnails opening puzzles by pzID. It also covers the share, rate and exit buttons, the
 * more-apps screen and which ad views show by default. The controller field is only built; each
 * test calls setup() itself.
 */
package com.lorrivan.fish

import android.content.Context
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java)

    private fun scores() = main.get().getSharedPreferences("mysettings", Context.MODE_PRIVATE)

    @Test
    fun showsEachPuzzleWithItsScoreAndKeepsSavedScores() {
        main.setup()
        // A first start writes SCORE as 99 zeros joined by |, one entry per puzzle slot.
        assertEquals(List(99) { "0" }, scores().getString("SCORE", null)!!.split("|"))
        // commit() writes at once, so the second MainActivity reads 3, 1 and 2 stars for puzzles 1
        // to 3.
        scores().edit().putString("SCORE", "3|1|2" + "|0".repeat(96)).commit()

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A later start must keep saved scores, not reset them.
        assertEquals("3|1|2" + "|0".repeat(96), scores().getString("SCORE", null))
        for ((puzzle, stars) in listOf(1 to 3, 2 to 1, 3 to 2)) {
            assertEquals(View.VISIBLE, again.view<View>("constr$puzzle").visibility)
            waitForPicture(again.view("lsn$puzzle"))
            assertTrue(again.view<ImageView>("scr$puzzle").shows("desing_score$stars"))
        }
        // Beyond puzzle 3, lsn4 is expected to stay hidden.
        assertFalse(again.view<View>("lsn4").isShown)
    }

    @Test
    fun thumbnailOpensItsPuzzle() {
        main.setup().get().click("lsn3")
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(PuzzleActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("pzID", 0))
    }

    @Test
    fun shareRateAndExit() {
        val screen = main.setup().get()
        screen.click("btShare")
        assertShare(screen)
        // nextStartedActivity removes each intent it returns, so each button's check sees only its
        // own start.
        for (button in listOf("btStar", "btBtmStar")) {
            screen.click(button)
            assertStorePage(screen)
        }
        screen.click("btExit")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun moreAppsShowsThePromoAppsPageWithLinksOutside() {
        val screen = main.setup().get()
        for (button in listOf("btApps", "btAppsBottom")) {
            screen.click(button)
            val apps = Robolectric.buildActivity(AppsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
            val page = shadowOf(apps.view<android.webkit.WebView>("webView")) as ShadowWebView
            // The address carries the package name and the device language, en under Robolectric's
            // default locale.
            assertEquals("https://promo.example/promo/promo_apps_puzzles.php?app=com.neoxonika.pzmoto&language=en", page.lastLoadedUrl)
            // true means the WebView leaves the link alone and an activity is started with its URL
            // instead.
            assertTrue(page.webViewClient.shouldOverrideUrlLoading(apps.view("webView"), "https://example.org/app"))
            assertEquals("https://example.org/app", shadowOf(apps).nextStartedActivity.dataString)
            apps.click("goBk")
            assertTrue(apps.isFinishing)
        }
    }

    @Test
    fun adsFollowTheRegionSetting() {
        val screen = main.setup().get()
        // Region 1 is the default and shows only adView, loaded as its set background shows.
        assertEquals(1, adsRegion)
        assertTrue(screen.view<View>("adView").isShown)
        assertTrue(screen.view<View>("adView").background != null)
        assertFalse(screen.view<View>("banner_view").isShown)
        assertFalse(screen.view<View>("banner_big").isShown)
    }
}
