package com.lorrivan.fish

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val STORE = "https://play.google.com/store/apps/details?id=com.neoxonika.pzmoto"

fun <T : View> Activity.view(name: String): T = findViewById(resources.getIdentifier(name, "id", packageName))

fun Activity.click(name: String) = view<View>(name).performClick()

/** True when the view shows the named drawable. */
fun ImageView.shows(drawable: String) =
    this.drawable.constantState == context.getDrawable(resources.getIdentifier(drawable, "drawable", context.packageName))!!.constantState

/** Runs the main looper, without moving the clock, until Glide has put a picture in the view. */
fun waitForPicture(view: ImageView): BitmapDrawable {
    val end = System.currentTimeMillis() + 10000
    while (view.drawable !is BitmapDrawable && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue("no picture in " + view.resources.getResourceEntryName(view.id), view.drawable is BitmapDrawable)
    return view.drawable as BitmapDrawable
}

/** The start screen's thumbnail lsnN opens puzzle N, as a player opens it. */
fun openPuzzle(main: Activity, puzzle: Int): PuzzleActivity {
    main.click("lsn$puzzle")
    return Robolectric.buildActivity(PuzzleActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
}

/** The piece that each cell of the board shows, told apart by its colour as a player tells them. */
fun board(puzzle: Activity, folder: Int): List<Int> {
    val colours = (0..25).map { BitmapFactory.decodeStream(puzzle.assets.open("img/$folder/pazl_$it.jpg")).getPixel(2, 2) }
    return (1..25).map { cell ->
        val pixel = waitForPicture(puzzle.view("pimg$cell")).bitmap.getPixel(2, 2)
        colours.indices.minBy { piece ->
            val colour = colours[piece]
            listOf(Color::red, Color::green, Color::blue).sumOf { Math.abs(it(colour) - it(pixel)) }
        }
    }
}

/** Taps the board into order but for the last tap, and returns the cell that the last tap takes. */
fun tapAllButLast(puzzle: Activity, folder: Int): Int {
    val pieces = board(puzzle, folder).toMutableList()
    val taps = mutableListOf<Int>()
    while (pieces != (1..24) + 0) {
        val empty = pieces.indexOf(0)
        val cell = if (empty == 24) pieces.indices.first { pieces[it] != it + 1 } else pieces.indexOf(empty + 1)
        taps += cell + 1
        pieces[empty] = pieces[cell]
        pieces[cell] = 0
    }
    taps.dropLast(1).forEach { puzzle.click("pimg$it") }
    return taps.last()
}

/** The screen started last is the store page of the app. */
fun assertStorePage(screen: Activity) {
    val intent = shadowOf(screen).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals(Uri.parse(STORE), intent.data)
}

/** The screen started last is a chooser that shares app_h1 and the store link as plain text. */
fun assertShare(screen: Activity) {
    val chooser = shadowOf(screen).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals(Intent.ACTION_SEND, share.action)
    assertEquals("text/plain", share.type)
    assertEquals(screen.getString(R.string.app_h1) + "\n" + STORE, share.getStringExtra(Intent.EXTRA_TEXT))
}
