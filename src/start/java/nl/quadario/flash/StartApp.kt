/*
 * Runs as a Robolectric test, so the app starts on a simulated device. It registers a browser,
 * builds the intent and drives the activity through setup. It then runs the main looper until
 * idle, prints the visible view tree and draws the screen into a PNG. Native graphics mode is
 * needed for the drawing to produce real pixels.
 */
package nl.quadario.flash

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): runs the app on Robolectric as Android would. Starts the
 * launcher activity of the packaged manifest, or -Dactivity=CLASS with -Duri=URI as its data (as
 * `am start -d` does), prints the views and texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        registerBrowser()
        val activityName = System.getProperty("activity")
        val intent = if (activityName.isNullOrEmpty()) {
            // The launcher intent comes from the packaged manifest, and !! fails the run if the
            // manifest declares no launcher.
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        } else {
            // With no uri property the intent has null data. The class name is used as given and
            // must name an activity in the app.
            Intent(Intent.ACTION_VIEW, System.getProperty("uri")?.let(Uri::parse)).setClassName(app, activityName)
        }
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
        // setup runs create, start, postCreate and resume and makes the window visible, so the
        // views are laid out before they are read.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Idling the main looper runs work posted during startup before the screen is printed.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("== ${activity.javaClass.name} ${intent.data ?: ""}")
        printView(activity.window.decorView, "")
        writeScreen(activity.window.decorView)
    }

    private fun printView(view: View, indent: String) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        // Only positive ids are looked up; an id with no resource entry name prints nothing.
        val id = if (view.id > 0) runCatching { "#" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        // Text is shown only for TextViews whose text is non-empty, quoted after the class name.
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), "$indent  ")
    }

    private fun writeScreen(view: View) {
        try {
            // A view that was never laid out has zero size, so each side is raised to 1 to keep
            // createBitmap from throwing.
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screen.png")
            // target/ is relative to the working directory. The quality of 100 has no effect on
            // PNG, which is lossless.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: ${file.absolutePath}")
        } catch (e: Throwable) {
            // Any failure, such as a missing target directory, is printed instead of failing the
            // run.
            println("== no screenshot: $e")
        }
    }

    companion object {
        /** A device has a browser; the web overlay names it on its "open link" entry. */
        fun registerBrowser() {
            val browser = ResolveInfo().apply {
                // Only the package manager knows this entry, so a lookup for a view intent finds a
                // browser with the label below.
                activityInfo = ActivityInfo().apply { packageName = "com.android.browser"; name = "Browser" }
                nonLocalizedLabel = "Android Browser"
            }
            shadowOf(RuntimeEnvironment.getApplication().packageManager)
                    .addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser)
        }
    }
}
