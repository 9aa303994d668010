package com.braterix.multicollage

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.braterix.pickphoto.PickRequest

import com.braterix.faruckpuzzle.interfacesandclsses.PuzzleView
import com.braterix.multicollage.layout.utils.ViewBitmapUtils

/**
 * The collage screen: asks the picker for several photos, shows them in a PuzzleView, and its save
 * button hands the captured collage to ShareActivity. Leaving the picker with nothing closes it.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var puzzleView: PuzzleView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        puzzleView = findViewById(R.id.puzzle_view)

        findViewById<Button>(R.id.btn_save).setOnClickListener {
            val bitmaps = ArrayList<Bitmap>()
            // The list holds one bitmap: the whole collage as drawn on screen.
            bitmaps.add(ViewBitmapUtils.captureBitmap(puzzleView))
            ShareActivity.storeBitmaps(bitmaps, "MultiCollage")
            startActivity(Intent(this, ShareActivity::class.java))
        }

        // The picker opens only on first creation, not when the activity is recreated.
        if (savedInstanceState == null) {
            val imagePicker = PickRequest.create()
            imagePicker.setMaxSelection(MAX_PHOTOS)
            imagePicker.start(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of any other request are ignored.
        if (requestCode != 94) {
            return
        }
        val paths = data?.getStringArrayListExtra("paths")
        // A cancelled or empty pick closes the screen instead of showing an empty collage.
        if (resultCode != RESULT_OK || paths.isNullOrEmpty()) {
            finish()
            return
        }
        // Photos that fail to decode are dropped, so fewer cells than picked photos may show.
        puzzleView.setPhotos(paths.mapNotNull { decodeScaled(it) })
    }

    // Decodes a photo at most MAX_SIDE pixels on its longer side (a power-of-two reduction), so a
    // few camera photos fit in memory; null when the file cannot be decoded.
    private fun decodeScaled(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // The sample doubles until the longer side fits. For example, 4000 px needs a sample of 4,
        // giving 1000 px. When the bounds cannot be read, outWidth is -1 and the sample stays 1.
        while (maxOf(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeFile(path, options)
    }

    companion object {
        private const val MAX_PHOTOS = 9
        private const val MAX_SIDE = 1024
    }
}
