/*
 * Starts from PackageManager's launch intent and builds each activity from the class named in its
 * intent's component. The same path therefore works whichever screen the splash picks. The main
 * looper runs five seconds for the splash, then one for the next screen. NATIVE graphics mode
 * makes view.draw paint real pixels into the bitmap.
 */
package `in`.garlarel.prm

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start: launches the manifest's launcher activity as Android would, lets it choose the
 * next screen, prints that screen's name and writes its screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        TestSupport.server
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next: Intent = shadowOf(splash).nextStartedActivity
        val screen = Robolectric.buildActivity(activityClass(next), next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("Screen: " + screen.javaClass.simpleName)
        val view = screen.window.decorView
        // The decor view's size after setup sizes the bitmap; a zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // mkdirs first, since opening the stream fails when target is missing.
        File("target").mkdirs()
        // use closes the stream; PNG is lossless, so quality 100 does not change the output.
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }

    @Suppress("UNCHECKED_CAST")
    private fun activityClass(intent: Intent) = Class.forName(intent.component!!.className) as Class<Activity>
}
