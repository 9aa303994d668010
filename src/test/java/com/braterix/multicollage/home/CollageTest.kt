/*
 * Robolectric checks of the collage flow from the home screen. openCollage drives home into
 * MainActivity and captures its picker request; pickThree answers that request with three
 * solid-colour PNG files. The tests then read the PuzzleView's photos, the bitmap handed to
 * ShareActivity on save, and whether MainActivity finishes when the picker is cancelled.
 */
package com.braterix.multicollage.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.braterix.faruckpuzzle.interfacesandclsses.PuzzleView
import com.braterix.multicollage.MainActivity
import com.braterix.multicollage.R
import com.braterix.multicollage.ShareActivity
import com.braterix.multicollage.StartActivity
import com.braterix.pickphoto.ui.PickActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode lets Bitmap pixels hold real colours, so getPixel can tell red from green
 * and blue.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollageTest {
    /**
     * The order matters: each assertion below expects the colours back in the order the paths were
     * sent.
     */
    private val colours = listOf(Color.RED, Color.GREEN, Color.BLUE)

    // Home's second card starts MainActivity, which asks the picker for photos.
    private fun openCollage(): Pair<MainActivity, Intent> {
        // StartActivity records the intent it starts, and MainActivity is then built from that
        // intent as if the system had launched it.
        val home = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        home.findViewById<View>(R.id.ll_secod).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // MainActivity must ask for photos on start, using the picker's request code 94.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(PickActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(94, pick.requestCode)
        return main to pick.intent
    }

    private fun pickThree(): MainActivity {
        val (main, pick) = openCollage()
        // Each file is a 30×20 PNG filled with one colour and written to the cache directory. Its
        // path goes into the "paths" list in colour order.
        val paths = ArrayList(colours.mapIndexed { i, c ->
            val file = File(main.cacheDir, "p$i.png")
            file.outputStream().use {
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            file.path
        })
        // The result is delivered as the picker would deliver it, under the same request intent.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().putStringArrayListExtra("paths", paths))
        return main
    }

    @Test fun chosenPhotosAppearInCollage() {
        // Pixel (0, 0) of each loaded photo identifies its source file, so the list shows both
        // that every file loaded and in what order.
        val photos = pickThree().findViewById<PuzzleView>(R.id.puzzle_view).photos
        assertEquals(colours, photos.map { it.getPixel(0, 0) })
    }

    @Test fun saveSharesOneCollageBitmap() {
        val main = pickThree()
        val view = main.findViewById<PuzzleView>(R.id.puzzle_view)
        main.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(ShareActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // single() fails unless save shared exactly one bitmap, and that bitmap must match the
        // puzzle view's size.
        val shot = ShareActivity.sharedBitmaps.single()
        val w = view.width
        val h = view.height
        assertEquals(listOf(w, h), listOf(shot.width, shot.height))
        // Two columns: red and green on top, blue across the bottom row.
        assertEquals(colours, listOf(shot.getPixel(w / 4, h / 4), shot.getPixel(3 * w / 4, h / 4), shot.getPixel(w / 2, 3 * h / 4)))
    }

    @Test fun cancellingPickerClosesCollage() {
        val (main, pick) = openCollage()
        // A cancelled picker sends no data, and MainActivity must then finish itself.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)
    }
}
