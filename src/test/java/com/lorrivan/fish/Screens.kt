package com.lorrivan.fish

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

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
