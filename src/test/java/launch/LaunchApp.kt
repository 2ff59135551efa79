/*
 * Builds the whole app in one Robolectric run and reports its first screen as text and as a
 * picture. The permission, store and service are set up before the activity is built, so the
 * screen finds them while it starts. The texts come from a walk over the view tree, the menu from
 * a menu the activity fills itself, and the picture from drawing the window into a 1080 by 1920
 * bitmap.
 */
package launch

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.telrania.idm.activities.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenu
import testutil.installStore
import testutil.startDownloaderService
import testutil.waitFor

/**
 * Starts the program in Robolectric, the host here: the manifest's application, the download
 * service as the system would start it, the app store's billing service (its stand-in), and the
 * launcher activity once the user has granted the storage permission. Prints the texts on the first
 * screen and its main menu, and saves the screen to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @Test
    fun launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        installStore()
        startDownloaderService()
        // visible() attaches the window, so the decor view can be measured, laid out and drawn.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // The store has answered once the screen knows the user has not paid.
        waitFor { !activity.showAds }
        val root = activity.window.decorView
        println("First screen of ${activity.title}:")
        texts(root).forEach { println("  $it") }
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        activity.onPrepareOptionsMenu(menu)
        println("Main menu:")
        (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.forEach { println("  ${it.title}") }

        // EXACTLY specs force the 1080 by 1920 size of the bitmap, so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path is resolved against the test's working directory, which the full path
        // printed below shows.
        val file = File("target/first-screen.png")
        // PNG is lossless, so the quality argument has no effect on the saved picture.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * A hidden view (gone or invisible) drops its whole subtree; TabLayout is matched before
     * ViewGroup because it is one, and its tabs are listed by their text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TabLayout -> (0 until view.tabCount).map { "tab: ${view.getTabAt(it)!!.text}" }
        // Blank text falls back to the content description in brackets; with neither, the view
        // adds nothing.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }
            ?: view.contentDescription?.toString()?.let { "[$it]" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOfNotNull(view.contentDescription?.toString()?.let { "[$it]" })
    }
}
