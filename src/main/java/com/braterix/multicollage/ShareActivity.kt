/*
 * Saves a watermarked copy of each bitmap to a folder on external storage and shows buttons to
 * share those files through a chooser, the Instagram or Facebook apps, or a store page. The
 * bitmaps and subject come from static companion state that storeBitmaps must fill before the
 * activity starts, because onCreate reads them right away. onCreate gives each bitmap a random
 * name and keeps it in fileNames at the same index, and every share handler rebuilds file URIs
 * from those names. Ads are created only when a network is present at creation time. Pressing back
 * shows an interstitial and then an exit dialog, and only that dialog's OK button finishes the
 * activity.
 */
package com.braterix.multicollage

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.facebook.CallbackManager
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.NativeAdLayout
import com.facebook.share.ShareApi
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.braterix.multicollage.ads.InterstitialAdDialog
import com.braterix.multicollage.ads.NativeAdPresenter

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class ShareActivity : AppCompatActivity(), NativeAdPresenter.NativeAdCallback {

    private lateinit var nativeAdLoader: NativeAdPresenter
    private lateinit var bannerView: com.facebook.ads.AdView
    private lateinit var fullScreenAds: InterstitialAdDialog
    private lateinit var adViewLayout: LinearLayout

    private lateinit var btnFb: ImageView
    private lateinit var btnInsta: ImageView
    private lateinit var btnShare: ImageView
    private lateinit var btnPlayStore: ImageView

    private lateinit var instaLayout: LinearLayout

    private lateinit var fbTextView: TextView
    private lateinit var instaTextView: TextView
    private lateinit var shareTextView: TextView
    private lateinit var moreTextView: TextView

    /**
     * Created in onCreate and handed every activity result in onActivityResult.
     */
    private var callbackManager: CallbackManager? = null
    private lateinit var typeface: Typeface

    /**
     * Index i holds the random base name, without ".jpg", of the file saved for sharedBitmaps[i].
     */
    private lateinit var fileNames: ArrayList<String>
    /**
     * Reassigned by each save and by each share loop, so it holds whichever file was last touched.
     */
    private lateinit var savedFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_share)
        fileNames = ArrayList()

        // When offline at creation, the ad fields stay uninitialized; onDestroy and
        // showFullScreenAd rely on their try/catch to handle the exception thrown on access.
        if (!isNetworkConnected) {
            val simpleToast = Toast.makeText(
                this@ShareActivity,
                getString(R.string.enable_internet),
                Toast.LENGTH_SHORT
            )
            simpleToast.show()
        } else {

            val adId = resources.getString(R.string.fb_last_native)
            val adContainer: NativeAdLayout = findViewById(R.id.native_ad_container)
            nativeAdLoader = NativeAdPresenter(this, adId, adContainer, this)

            setupBannerAd()
            val fulladId = resources.getString(R.string.fb_back_full)
            fullScreenAds = InterstitialAdDialog(this, fulladId)
            fullScreenAds.setCancelable(false)
        }

        callbackManager = CallbackManager.Factory.create()

        btnFb = findViewById(R.id.button)
        btnInsta = findViewById(R.id.button2)
        btnShare = findViewById(R.id.button3)
        btnPlayStore = findViewById(R.id.button4)

        val btnBar: LinearLayout = findViewById(R.id.buttonbar)
        fbTextView = findViewById(R.id.fb_textV)
        instaTextView = findViewById(R.id.insta_textV)
        shareTextView = findViewById(R.id.share_textV)
        moreTextView = findViewById(R.id.more_textV)

        typeface = Typeface.createFromAsset(assets, "woodfont.ttf")
        fbTextView.typeface = typeface
        instaTextView.typeface = typeface
        shareTextView.typeface = typeface
        moreTextView.typeface = typeface

        val share = findViewById<TextView>(R.id.tv_gallery)
        share.typeface = typeface
        instaLayout = findViewById(R.id.instalayout)
        // The Instagram row is shown only for a single image, because its handler sends just
        // files[0].
        if (sharedBitmaps.size == 1) {
            instaLayout.visibility = View.VISIBLE
        } else {
            instaLayout.visibility = View.GONE
        }
        try {
            var saved = true
            // saveBitmap is called before the && so every image is still written after a failure;
            // with 3 bitmaps where the second fails, the third is saved anyway and saved ends
            // false, giving "Image Not Saved".
            for (i in sharedBitmaps.indices) {
                val path = UUID.randomUUID().toString()
                val watermarked: Bitmap? = addWatermark(sharedBitmaps[i])
                fileNames.add(i, path)
                saved = saveBitmap(path, 100, watermarked) && saved
            }
            val simpleToast = Toast.makeText(this@ShareActivity,
                if (saved) "Image Saved In Gallery" else "Image Not Saved", Toast.LENGTH_LONG)
            simpleToast.show()
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
        } catch (error: Exception) {
            error.printStackTrace()
        }
        // Rebuilds one URI per saved file; from API 24 a FileProvider content URI is used because
        // apps targeting N or later raise an exception when a file: URI leaves the app in an
        // intent.
        btnShare.setOnClickListener { v ->
            val files = ArrayList<Uri>()
            for (i in sharedBitmaps.indices) {
                val newPath =
                    Environment.getExternalStorageDirectory().toString() + "/MultiImageCollage/"
                savedFile = File(newPath, fileNames[i] + ".jpg")
                val photoURI: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        this@ShareActivity,
                        applicationContext.packageName + ".provider", savedFile
                    )
                } else {
                    Uri.parse("file:$savedFile")
                }
                files.add(i, photoURI)
            }
            val shareIntent = Intent()

            // One image goes out as ACTION_SEND with a single stream; several go out as
            // ACTION_SEND_MULTIPLE with the whole list and a fixed subject instead of
            // shareSubject.
            if (sharedBitmaps.size == 1) {
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "image/*"
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    shareSubject
                )
                shareIntent.putExtra(Intent.EXTRA_STREAM, files[0])
            } else {
                shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                shareIntent.type = "image/*"
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Made with Android App - MultiImageCollage... "
                )
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
            }
            startActivity(Intent.createChooser(shareIntent, "Share image by..."))
        }
        // Needs a network at tap time and the installed package, which isPackageInstalled checks.
        btnInsta.setOnClickListener {
            if (isNetworkConnected) {
                val files = ArrayList<Uri>()
                if (isPackageInstalled("com.instagram.android")) {
                    for (i in 0 until sharedBitmaps.size) {
                        val newPath =
                            Environment.getExternalStorageDirectory()
                                .toString() + "/MultiImageCollage/"
                        savedFile = File(newPath, fileNames[i] + ".jpg")
                        val photoURI: Uri =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(
                                    this@ShareActivity,
                                    applicationContext.packageName + ".provider", savedFile
                                )
                            } else {
                                Uri.parse("file:" + savedFile)
                            }
                        files.add(i, photoURI)
                    }
                    val shareIntent = Intent()

                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.setPackage("com.instagram.android")
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        shareSubject
                    )
                    shareIntent.putExtra(Intent.EXTRA_STREAM, files[0])
                    startActivity(shareIntent)
                } else {
                    val simpleToast = Toast.makeText(
                        this@ShareActivity,
                        "Instagram App is not installed",
                        Toast.LENGTH_LONG
                    )
                    simpleToast.show()
                }
                // Disabled after each online tap, whether or not the app was found, to block
                // repeat taps; onPause, onRestart and onResume enable it again.
                btnInsta.isEnabled = false
            } else {
                val simpleToast = Toast.makeText(
                    this@ShareActivity,
                    " Plz Check Your Network Connection",
                    Toast.LENGTH_LONG
                )
                simpleToast.show()
            }
        }

        // Follows the same single or multiple split as the general share button, but pinned to the
        // Facebook package.
        btnFb.setOnClickListener {
            if (isNetworkConnected) {
                val files = ArrayList<Uri>()
                if (isPackageInstalled("com.facebook.katana")) {
                    for (i in 0 until sharedBitmaps.size) {
                        val newPath =
                            Environment.getExternalStorageDirectory()
                                .toString() + "/MultiImageCollage/"
                        savedFile = File(newPath, fileNames[i] + ".jpg")
                        val photoURI: Uri =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(
                                    this@ShareActivity,
                                    applicationContext.packageName + ".provider",
                                    savedFile
                                )
                            } else {
                                Uri.parse("file:" + savedFile)
                            }
                        files.add(i, photoURI)
                    }
                    val shareIntent = Intent()
                    if (sharedBitmaps.size == 1) {
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.setPackage("com.facebook.katana")
                        shareIntent.type = "image/*"
                        shareIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            shareSubject
                        )
                        shareIntent.putExtra(Intent.EXTRA_STREAM, files[0])
                    } else {
                        shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                        shareIntent.setPackage("com.facebook.katana")
                        shareIntent.type = "image/*"
                        shareIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            shareSubject
                        )
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
                    }
                    // resolveActivity returns null when the package is installed but no activity
                    // of it accepts this intent, for example when the app is disabled.
                    if (shareIntent.resolveActivity(packageManager) != null) {
                        // Posts each bitmap through the SDK share call before handing the files to
                        // the app.
                        shareToFacebook()
                        startActivity(shareIntent)
                    } else {
                        val simpleToast = Toast.makeText(
                            this@ShareActivity,
                            "Facebook App is Disabled",
                            Toast.LENGTH_SHORT
                        )
                        simpleToast.show()
                    }
                    btnFb.isEnabled = false
                } else {
                    val simpleToast = Toast.makeText(
                        this@ShareActivity,
                        "Facebook App is not installed",
                        Toast.LENGTH_LONG
                    )
                    simpleToast.show()
                }


            } else {
                val simpleToast = Toast.makeText(
                    this@ShareActivity,
                    " Plz Check Your Network Connection",
                    Toast.LENGTH_LONG
                )
                simpleToast.show()
            }
        }
        // Opens the store's developer page with ACTION_VIEW, only when a network is present.
        btnPlayStore.setOnClickListener {
            if (isNetworkConnected) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google.com/store/apps/developer?id=" +
                                "ExampleStudio"
                    )
                )
                startActivity(intent)
            } else {
                val simpleToast = Toast.makeText(
                    this@ShareActivity,
                    " Plz Check Your Network Connection",
                    Toast.LENGTH_LONG
                )
                simpleToast.show()
            }
        }
    }

    // Returns whatever copy was made so far if drawing the watermark fails
    private fun addWatermark(src: Bitmap?): Bitmap? {
        // Declared outside the try so each catch can return whatever copy exists; a null src fails
        // at src!! and returns null.
        var result: Bitmap? = null
        return try {
            val w = src!!.width
            val h = src.height
            // The copy keeps the source's size and config, so the watermark is drawn onto a new
            // bitmap and the original stays unchanged.
            result = Bitmap.createBitmap(w, h, src.config)
            val canvas = Canvas(result!!)
            canvas.drawBitmap(src, 0f, 0f, null)
            val watermark = BitmapFactory.decodeResource(resources, R.drawable.ic_watermark)
            // The mark is scaled to 124x40 px and placed at (w-140, h-50), leaving 16 px on the
            // right and 10 px below; for 1080x1080 it spans x 940 to 1064 and y 1030 to 1070.
            val scaled = Bitmap.createScaledBitmap(watermark, 124, 40, false)
            canvas.drawBitmap(scaled, (w - 140).toFloat(), (h - 50).toFloat(), null)
            result
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
            result
        } catch (error: Exception) {
            error.printStackTrace()
            result
        } catch (error: OutOfMemoryError) {
            error.printStackTrace()
            result
        }
    }

    /**
     * quality is the JPEG quality from 0 to 100. If bitmap is null, an empty file is still created
     * and scanned. Returns false when the file can't be written.
     */
    private fun saveBitmap(filename: String, quality: Int, bitmap: Bitmap?): Boolean {
        // Same folder the share handlers rebuild paths from; mkdirs leaves an existing folder in
        // place.
        val newPath =
            Environment.getExternalStorageDirectory().toString() + "/MultiImageCollage/"
        val dirServices = File(newPath)
        dirServices.mkdirs()
        try {
            val opts = BitmapFactory.Options()
            opts.inSampleSize = 5
            val path = "$newPath$filename.jpg"
            savedFile = File(newPath, "$filename.jpg")
            // Creates or truncates the file; if it can't be opened, the IOException branch returns
            // false.
            val outputStream = FileOutputStream(savedFile)
            val outMini = BufferedOutputStream(outputStream)
            try {
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, quality, outMini)
                outMini.flush()
            } catch (npe: NullPointerException) {
            } finally {
                // The finally block closes the stream on both the success and the null-bitmap
                // path.
                outMini.close()
            }
            // Asks the media scanner to index the file so it appears in the gallery; the shared
            // listener ignores the result.
            val pathArray = arrayOfNulls<String>(1)
            pathArray[0] = savedFile.toString()
            MediaScannerConnection.scanFile(
                this, pathArray, null, ScanCompletedListener.instance
            )
            return true
        } catch (error: IOException) {
            return false
        }
    }

    private fun isPackageInstalled(packagename: String): Boolean {
        val pm = packageManager
        return try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is mapped
            // to false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Evaluated on every access; true only when an active network exists and reports connected.
     */
    private val isNetworkConnected: Boolean
        get() {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            return !(networkInfo == null || !networkInfo.isConnected)
        }

    /**
     * Adds a 50-dp-high banner to its container before loading it.
     */
    private fun setupBannerAd() {
        adViewLayout = findViewById(R.id.adView2)
        bannerView = com.facebook.ads.AdView(this, resources.getString(R.string.fb_last_banner),
            AdSize.BANNER_HEIGHT_50
        )
        adViewLayout.addView(bannerView)
        bannerView.loadAd()
    }

    /**
     * The dismiss listener is set before show so closing the interstitial leads to the exit
     * dialog; offline goes straight to the dialog. Any exception, including access to
     * fullScreenAds left uninitialized by an offline onCreate, falls through to the fallback
     * dialog, which the return skips on success.
     */
    private fun showFullScreenAd() {
        try {

            this.fullScreenAds.setOnDismissListener { showExitDialog() }

            if (isNetworkConnected) {
                fullScreenAds.show()
            } else {
                showExitDialog()
            }

            return
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        showExitDialog()
        println("adzzz dialogad admob full ad errorrrrr")
    }

    @SuppressLint("InflateParams")
    private fun showExitDialog() {
        // Inflated with a null root because the AlertDialog supplies the parent, which is why the
        // lint warning is suppressed.
        val dialogView: View = LayoutInflater.from(this).inflate(R.layout.dailog_exit, null)

        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setView(dialogView)
        alertDialog.setCancelable(false)
        val dialog = alertDialog.create()

        val window = dialog.window
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        val textView: TextView = dialogView.findViewById(R.id.tv_title)
        val message: TextView = dialogView.findViewById(R.id.tv_subtitle)
        val cancel: TextView = dialogView.findViewById(R.id.tv_move_cancel)
        val ok: TextView = dialogView.findViewById(R.id.tv_move_ok)
        val tf = Typeface.createFromAsset(assets, "woodfont.ttf")
        textView.typeface = tf
        cancel.typeface = tf
        ok.typeface = tf
        message.typeface = tf
        // Cancel only closes the dialog, while OK also finishes the activity.
        cancel.setOnClickListener(CancelDialogClickListener(dialog))
        ok.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
                finish()
            }
        }
    }

    /**
     * Ad readiness and failure need no action here.
     */
    override fun onAdReady() {}

    override fun onAdFailed() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so Facebook SDK callbacks registered on this manager receive them.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * super is never called, so back only leads to the ad and exit dialog, and the activity closes
     * through the dialog's OK.
     */
    override fun onBackPressed() {
        showFullScreenAd()
    }

    /**
     * Each ad is destroyed in turn; if one was never initialized, the exception stops the rest and
     * is only printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            nativeAdLoader.destroy()
            fullScreenAds.destroyAd()
            bannerView.destroy()
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Re-enables the buttons disabled by the share taps once the user returns or the activity
     * leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        btnFb.isEnabled = true
        btnInsta.isEnabled = true
    }

    override fun onRestart() {
        super.onRestart()
        btnFb.isEnabled = true
        btnInsta.isEnabled = true
    }

    override fun onResume() {
        super.onResume()
        btnFb.isEnabled = true
        btnInsta.isEnabled = true
    }

    companion object {

        /**
         * Static, so it must be filled through storeBitmaps before the activity starts; otherwise
         * the first read in onCreate throws.
         */
        lateinit var sharedBitmaps:ArrayList<Bitmap>
        private var shareSubject: String? = null

        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        fun storeBitmaps(bitmapList:ArrayList<Bitmap>,subject:String){
            sharedBitmaps = bitmapList
            shareSubject = subject
        }

    }

    /**
     * Builds one single-photo content per bitmap and shares each separately; the null callback
     * means no outcome is reported.
     */
    private fun shareToFacebook() {

        for (bitmap in sharedBitmaps) {
            println("Bitmapp$bitmap")
            val photo = SharePhoto.Builder()
                .setBitmap(bitmap)
                .setCaption("Give me my codez or I will ... you know, do that thing you don't like!")
                .build()
            val content = SharePhotoContent.Builder()
                .addPhoto(photo)
                .build()
            ShareApi.share(content, null)
        }
    }
}
