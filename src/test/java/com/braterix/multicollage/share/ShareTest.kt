/*
 * Tests the share screen under Robolectric. Each test sets connectivity and a temporary external
 * storage, stores bitmaps through ShareActivity.storeBitmaps, then builds the screen, as open
 * does. The screen saves the stored images when it opens, so the folder is checked right after
 * setup. Ads come from the Audience Network SDK running without its dex; tests reach its listener
 * map by reflection and call onAdLoaded themselves. Buttons are checked by the toast they show or
 * the intent they start, with packages and activities added through the shadow package manager.
 */
package com.braterix.multicollage.share

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.braterix.multicollage.R
import com.braterix.multicollage.ShareActivity
import com.braterix.multicollage.ads.InterstitialAdDialog
import com.braterix.multicollage.ads.NativeAdPresenter
import com.facebook.ads.AdListener
import com.facebook.ads.AdView
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The folder the screen writes images into; open deletes it before each test so counts start
     * from zero.
     */
    private val dir = File(storage.toFile(), "MultiImageCollage")

    /**
     * A connected Wi-Fi network when on and no active network when off, which the screen's checks
     * see as online or offline.
     */
    private fun online(on: Boolean) = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .setActiveNetworkInfo(if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)

    // As the editor's Done and the collage screen do: store the bitmaps, then start the screen.
    private fun open(on: Boolean, images: Int, storageReady: () -> Unit = {}): ShareActivity {
        online(on)
        // Points external storage at the shared temp folder before the screen resolves any path.
        ShadowEnvironment.setExternalStorageDirectory(storage)
        dir.deleteRecursively()
        // Runs after the folder is deleted and before the images are stored, so a test can put
        // something in the folder's place.
        storageReady()
        // Blank 200 x 100 bitmaps, so any colour found in a saved file came from the screen.
        ShareActivity.storeBitmaps(ArrayList(List(images) { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888) }), "MultiCollage")
        return Robolectric.buildActivity(ShareActivity::class.java).setup().get()
    }

    private fun click(a: ShareActivity, id: Int) = a.findViewById<View>(id).performClick()
    private fun started(a: ShareActivity) = shadowOf(a).nextStartedActivity
    private fun toast() = ShadowToast.getTextOfLatestToast()

    // Listeners the Audience Network SDK holds for its ads while it runs without its dex, as here.
    @Suppress("UNCHECKED_CAST")
    private fun adListeners() = Class.forName("com.facebook.ads.internal.dynamicloading.DynamicLoaderFallback")
        .getDeclaredField("sApiProxyToAdListenersMap").apply { isAccessible = true }.get(null) as MutableMap<Any, AdListener>

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun openingOfflineSavesEachImageWatermarkedAndMakesNoAds() {
        val a = open(false, 2)
        // Only .jpg files count, so other files in the folder do not change the total.
        val files = dir.listFiles()!!.filter { it.name.endsWith(".jpg") }
        assertEquals(2, files.size)
        // Every saved file must also be handed to the media scanner, and no other path.
        assertEquals(files.map { it.path }.toSet(), ShadowMediaScannerConnection.getSavedPaths().toSet())
        val saved = files[0].readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        // The source is blank, so a strongly red pixel at 120,70 beside a dark one at 10,10 shows
        // a mark drawn over only part of the image.
        assertTrue(Color.red(saved.getPixel(120, 70)) > 200)
        assertTrue(Color.red(saved.getPixel(10, 10)) < 50)
        assertTrue(ShadowToast.showedToast("Image Saved In Gallery"))
        assertTrue(ShadowToast.showedToast(app.getString(R.string.enable_internet)))
        // Offline, the banner container stays empty and instalayout stays gone.
        assertEquals(0, a.findViewById<ViewGroup>(R.id.adView2).childCount)
        assertEquals(View.GONE, a.findViewById<View>(R.id.instalayout).visibility)
    }

    @Test
    fun aSaveThatFailsIsNotReportedAsSaved() {
        open(false, 1) { dir.writeText("") } // a file where the folder goes: nothing can be written there
        // Removes the blocking file, leaving the storage folder empty again.
        dir.delete()
        // A failed write must show the failure toast and not the saved one.
        assertFalse(ShadowToast.showedToast("Image Saved In Gallery"))
        assertTrue(ShadowToast.showedToast("Image Not Saved"))
    }

    @Test
    fun openingOnlineRequestsBannerAndNativeAdIntoTheirContainers() {
        // The SDK's map is static and outlives a test, so it is emptied first and single() below
        // finds only this screen's native listener.
        adListeners().clear()
        val a = open(true, 1)
        assertFalse(ShadowToast.showedToast(app.getString(R.string.enable_internet)))
        assertTrue(a.findViewById<ViewGroup>(R.id.adView2).getChildAt(0) is AdView)
        val native = a.findViewById<ViewGroup>(R.id.native_ad_container)
        // Calls the native listener as the SDK would on a load; the screen must then add the ad
        // view and show instalayout.
        adListeners().values.filterIsInstance<NativeAdListener>().single().onAdLoaded(null)
        assertEquals(1, native.childCount)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.instalayout).visibility)
    }

    @Test
    fun shareSendsOneImageAsContentUri() {
        val a = open(true, 1)
        click(a, R.id.button3)
        val chooser = started(a)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        // The image goes out through the app's FileProvider authority as a content URI.
        assertEquals("com.braterix.multicollage.provider", uri.authority)
    }

    @Test
    fun shareSendsSeveralImages() {
        // Offline here: sharing through the chooser works without a network.
        val a = open(false, 2)
        click(a, R.id.button3)
        val send = started(a).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(2, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    /**
     * Registers an installed package with no activities, which is enough for the screen's install
     * checks.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    @Test
    fun instagramNeedsNetworkAndTheApp() {
        val a = open(false, 1)
        click(a, R.id.button2)
        // Offline, the network toast comes before any check for the app.
        assertEquals(" Plz Check Your Network Connection", toast())
        online(true)
        click(a, R.id.button2)
        assertEquals("Instagram App is not installed", toast())
        install("com.instagram.android")
        click(a, R.id.button2)
        val send = started(a)
        assertEquals("com.instagram.android", send.`package`)
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }

    @Test
    fun facebookNeedsNetworkAndTheApp() {
        val a = open(false, 1)
        click(a, R.id.button)
        assertEquals(" Plz Check Your Network Connection", toast())
        online(true)
        click(a, R.id.button)
        assertEquals("Facebook App is not installed", toast())
        install("com.facebook.katana")
        click(a, R.id.button)
        // Installed but with no activity taking a shared image, the package is reported as
        // disabled.
        assertEquals("Facebook App is Disabled", toast())
        val pm = shadowOf(app.packageManager)
        val share = ComponentName("com.facebook.katana", "Share")
        pm.addActivityIfNotPresent(share)
        pm.addIntentFilterForActivity(share, IntentFilter(Intent.ACTION_SEND, "image/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        click(a, R.id.button)
        val send = started(a)
        assertEquals("com.facebook.katana", send.`package`)
        assertEquals(Intent.ACTION_SEND, send.action)
    }

    @Test
    fun moreAppsOpensTheStorePageWhenOnline() {
        val a = open(false, 1)
        click(a, R.id.button4)
        assertEquals(" Plz Check Your Network Connection", toast())
        online(true)
        click(a, R.id.button4)
        val store = started(a)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/apps/developer?id="))
    }

    private fun exitDialog(): androidx.appcompat.app.AlertDialog {
        // Runs posted main-looper work first, so a dialog shown from a posted task is in place.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    }

    @Test
    fun backShowsTheInterstitialThenAtOnceTheExitDialogWhenNoAdLoaded() {
        val a = open(true, 1)
        a.onBackPressed()
        val dialog = exitDialog()
        // The interstitial dialog was shown and then closed, as no ad had loaded, and the exit
        // dialog is showing.
        assertTrue(ShadowDialog.getShownDialogs().any { it is InterstitialAdDialog && !it.isShowing })
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_move_cancel)!!.performClick()
        assertFalse(dialog.isShowing)
        // Cancel only closes the dialog; the screen stays open.
        assertFalse(a.isFinishing)
        a.onBackPressed()
        exitDialog().findViewById<TextView>(R.id.tv_move_ok)!!.performClick()
        assertTrue(a.isFinishing)
    }

    /**
     * Records each callback into came so the tests can check both order and count.
     */
    private fun presenter(layout: NativeAdLayout, came: MutableList<String>) = NativeAdPresenter(app, "id", layout,
        object : NativeAdPresenter.NativeAdCallback {
            override fun onAdReady() { came += "ready" }
            override fun onAdFailed() { came += "failed" }
        })

    @Test
    fun nativeAdPresenterShowsALoadedAdAndReportsIt() {
        adListeners().clear()
        val layout = NativeAdLayout(app)
        val came = mutableListOf<String>()
        presenter(layout, came)
        // After the clear above, the presenter's listener is the only one in the map.
        adListeners().values.single().onAdLoaded(null)
        assertEquals(listOf("ready"), came)
        assertEquals(1, layout.childCount)
    }

    @Test
    fun nativeAdPresenterReportsAFailedLoad() {
        val layout = NativeAdLayout(app)
        val came = mutableListOf<String>()
        presenter(layout, came)
        // Without its dex the SDK answers every load with an error, half a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One second of looper time passes the SDK's delay, and the failure must be reported
        // exactly once.
        assertEquals(listOf("failed"), came)
        assertEquals(0, layout.childCount)
    }

    // One storage folder for the whole run: FileProvider keeps the roots it resolved once.
    companion object { val storage: Path = Files.createTempDirectory("share") }
}
