/*
 * Starts the launcher activity under Robolectric as the system would, then renders its window to a
 * PNG once every puzzle thumbnail has a picture.
 */
package com.lorrivan.fish

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The app's start, not a test: runs the activity that the manifest names as launcher, waits for its
 * pictures and saves the screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The screen class is taken from the manifest and found by name. The !! ends the run if no
        // launcher is declared.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // pzCount is a string resource. With 3 it waits on lsn1 to lsn3, since drawing sooner
        // would capture empty thumbnails.
        for (n in 1..context.getString(R.string.pzCount).toInt()) {
            waitForPicture(activity.view("lsn$n"))
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start screen: " + file.absolutePath)
    }
}
