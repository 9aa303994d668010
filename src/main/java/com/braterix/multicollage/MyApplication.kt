package com.braterix.multicollage

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

// The app's Application: one instance, its context, the shared woodfont typeface and a main-thread
// handler, and the image loader that the filter strip reads its thumbnails from.
class MyApplication : Application() {

    /**
     * Posts onto the main thread, so work done on other threads can reach views through it.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun getHandler(): Handler = handler

    override fun onCreate() {
        super.onCreate()
        // Until this runs, getContext and getTypeface return null.
        instance = this
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this))
    }

    companion object {
        var instance: MyApplication? = null
            private set

        private var typeface: Typeface? = null

        fun getContext(): Context? = instance?.applicationContext

        fun getTypeface(): Typeface? {
            if (typeface == null) {
                // Loaded once and then shared. While instance is null it stays null and is tried
                // again on the next call.
                typeface = instance?.let { Typeface.createFromAsset(it.assets, "woodfont.ttf") }
            }
            return typeface
        }
    }
}
