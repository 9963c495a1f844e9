/*
 * Plays PuzzleActivity as a user would, tapping named views and using the main looper's clock.
 * Pieces are read back by colour through board(), time from the timer text, and stars from the
 * SCORE preference the start screen also reads. Puzzles are opened from one MainActivity per test,
 * so the global adsRegion and adsCounter and the saved scores carry over between puzzles in a
 * test.
 */
package com.lorrivan.fish

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PuzzleTest {
    private val start = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val main = start.get()

    private fun timer(puzzle: PuzzleActivity) = puzzle.view<TextView>("view_timer").text.toString()

    private fun runClock(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * SCORE holds one star count per puzzle, split on |, so entry 0 is puzzle 1 and 0 means
     * unsolved.
     */
    private fun scores() = main.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString("SCORE", "")!!.split("|")

    @Test
    fun tapMovesTheTileIntoTheEmptyCellAndTheTimerRuns() {
        val puzzle = openPuzzle(main, 2)
        val before = board(puzzle, 2)
        // In play the cells hold pieces 1 to 24 and 0 for the empty cell, each once.
        assertEquals((0..24).toList(), before.sorted())

        val empty = before.indexOf(0) + 1
        puzzle.click("pimg$empty")
        assertEquals(before, board(puzzle, 2))
        // The tapped piece must land in the empty cell. With empty 7 and tap 1, before[0] moves to
        // after[6] and cell 1 is left 0.
        val tapped = if (empty == 1) 2 else 1
        puzzle.click("pimg$tapped")
        val after = board(puzzle, 2)
        assertEquals(before[tapped - 1], after[empty - 1])
        assertEquals(0, after[tapped - 1])

        // A new game's timer already reads 00:01, so 64 more seconds show 01:05.
        runClock(64)
        assertEquals("01:05", timer(puzzle))
    }

    @Test
    fun solvingStopsTheGameAndSavesItsStars() {
        val puzzle = openPuzzle(main, 2)
        puzzle.click("pimg" + tapAllButLast(puzzle, 2))
        // Once solved, the empty cell shows piece 25, so the board reads 1 to 25.
        assertEquals((1..25).toList(), board(puzzle, 2))
        assertEquals(View.VISIBLE, puzzle.view<View>("popUp").visibility)
        assertEquals(View.GONE, puzzle.view<View>("constraintLayout2").visibility)
        assertEquals(View.GONE, puzzle.view<View>("controls").visibility)
        assertTrue(puzzle.view<ImageView>("imageStars").shows("desing_rez3"))
        assertEquals(timer(puzzle), puzzle.view<TextView>("textRezTime").text.toString())

        val time = timer(puzzle)
        puzzle.click("pimg1")
        runClock(5)
        // After the win the game is stopped: a tap and five seconds move neither the timer nor the
        // last piece.
        assertEquals(time, timer(puzzle))
        assertEquals(25, board(puzzle, 2)[24])
        assertEquals(listOf("0", "3", "0"), scores().take(3))

        start.pause().resume()
        assertTrue(main.view<ImageView>("scr2").shows("desing_score3"))
    }

    @Test
    fun starsFollowTheSolvingTime() {
        for ((time, stars) in listOf("02:00" to 3, "03:00" to 2, "03:01" to 1)) {
            val puzzle = openPuzzle(main, 1)
            val last = tapAllButLast(puzzle, 1)
            // The clock moves a second at a time so the last tap lands exactly on the wanted
            // reading. Each round reopens puzzle 1 and rewrites entry 0.
            while (timer(puzzle) != time) runClock(1)
            puzzle.click("pimg$last")
            assertTrue(puzzle.view<ImageView>("imageStars").shows("desing_rez$stars"))
            assertEquals(stars.toString(), scores()[0])
        }
    }

    @Test
    fun helpShowsThePictureOfTheSamePuzzle() {
        val puzzle = openPuzzle(main, 3)
        puzzle.click("btHelp")
        val intent = shadowOf(puzzle).nextStartedActivity
        assertEquals(3, intent.getIntExtra("pzID", 0))
        val help = Robolectric.buildActivity(HelpActivity::class.java, intent).setup().get()
        val picture = waitForPicture(help.view("imageHelp")).bitmap
        assertEquals(help.resources.displayMetrics.widthPixels - 20, picture.width)
        assertEquals(picture.width, picture.height)
        help.click("goBk")
        assertTrue(help.isFinishing)
    }

    @Test
    fun restartBeginsANewGameOfTheSamePuzzle() {
        for (button in listOf("btRefresh", "btRefresh2")) {
            val puzzle = openPuzzle(main, 1)
            val old = board(puzzle, 1)
            runClock(10)
            puzzle.click(button)
            // Restart finishes this screen and starts a fresh PuzzleActivity for the same pzID.
            assertTrue(puzzle.isFinishing)
            val intent = shadowOf(puzzle).nextStartedActivity
            assertEquals(1, intent.getIntExtra("pzID", 0))
            val restarted = Robolectric.buildActivity(PuzzleActivity::class.java, intent).setup()
            val again = restarted.get()
            // The new board is shuffled anew, and its timer restarts from 00:01 rather than
            // carrying the 10 seconds.
            assertEquals("00:01", timer(again))
            assertNotEquals(old, board(again, 1))

            again.click(button)
            // Once the restarted screen is destroyed its timer must stop, so its text stays the
            // same five seconds later.
            restarted.pause().stop().destroy()
            val left = timer(again)
            runClock(5)
            assertEquals(left, timer(again))
        }
    }

    @Test
    fun leavingShowsALoadedInterstitialOnce() {
        // For each region adsCounter starts at 0. The first exit through goList brings it to 1,
        // and the exits through goBk and the back key leave it there.
        for (region in listOf(1, 2)) {
            adsRegion = region
            adsCounter = 0
            val first = openPuzzle(main, 1)
            first.click("goList")
            assertTrue(first.isFinishing)
            assertEquals(1, adsCounter)
            val second = openPuzzle(main, 1)
            second.click("goBk")
            assertTrue(second.isFinishing)
            val third = openPuzzle(main, 1)
            third.onBackPressed()
            assertTrue(third.isFinishing)
            assertEquals(1, adsCounter)
        }
        // With the counter reset, a back-key exit alone counts again.
        adsCounter = 0
        openPuzzle(main, 1).onBackPressed()
        assertEquals(1, adsCounter)
    }

    @Test
    fun shareAndRateFromThePuzzle() {
        val puzzle = openPuzzle(main, 1)
        puzzle.click("btShare")
        assertShare(puzzle)
        for (button in listOf("btStar", "btStar2")) {
            puzzle.click(button)
            assertStorePage(puzzle)
        }
    }

    @Test
    fun puzzleAndHelpAdsFollowTheRegion() {
        // Region 1 expects only adView, 2 only banner_view and 3 neither, on both screens. A
        // loaded banner is one with a background set.
        for ((region, shown) in listOf(1 to "adView", 2 to "banner_view", 3 to null)) {
            adsRegion = region
            val puzzle = openPuzzle(main, 1)
            val help = Robolectric.buildActivity(HelpActivity::class.java, puzzle.intent).setup().get()
            for (screen in listOf(puzzle, help)) {
                for (ad in listOf("adView", "banner_view")) {
                    assertEquals(ad == shown, screen.view<View>(ad).isShown)
                    assertEquals(ad == shown, screen.view<View>(ad).background != null)
                }
            }
        }
    }
}
