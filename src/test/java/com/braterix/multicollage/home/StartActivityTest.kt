/*
 * Robolectric checks of the home screen. Each test instance lazily builds its own StartActivity
 * and inspects its clicks through the shadow's queue of started intents and through the latest
 * toast. The tests cover the three selector circles, the single-photo picker flow into the editor,
 * store and rate links with and without a handler app, the share, mail and web links, and the same
 * links when no network is active.
 */
package com.braterix.multicollage.home

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.braterix.multicollage.R
import com.braterix.multicollage.StartActivity
import com.braterix.multicollage.imageedit.imageEdit.ImageEditActivity
import com.braterix.pickphoto.PickConfig
import com.braterix.pickphoto.ui.PickActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartActivityTest {
    private val app by lazy { RuntimeEnvironment.getApplication() }
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh home activity, built on
     * its first use.
     */
    private val home by lazy { Robolectric.buildActivity(StartActivity::class.java).setup().get() }
    private val store = "https://play.google.com/store/apps/details?id="
    /**
     * The leading space is part of the toast text, and the comparison is exact.
     */
    private val offline = " Plz Check Your Network Connection"

    private fun click(id: Int) = home.findViewById<View>(id).performClick()
    private fun next(): Intent? = shadowOf(home).nextStartedActivity
    /**
     * Share links start a chooser, so the intent to check is the one wrapped in its EXTRA_INTENT.
     */
    private fun chosen(i: Intent) = i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

    @Test fun circlesSwitchCardsAndColours() {
        val circles = listOf(R.id.rl_start, R.id.rl_center, R.id.rl_end)
        val labels = listOf(R.id.tv_start, R.id.tv_center, R.id.tv_end)
        val cards = listOf(R.id.cv_first, R.id.cv_two, R.id.cv_third)
        val white = app.getColor(R.color.white)
        val primary = app.getColor(R.color.colorPrimary)
        // Clicking in the order 2, 1, 0 makes every click move the selection away from a different
        // circle. After each click, only the picked card may be visible, and its label and circle
        // colours are the reverse of the others.
        for (pick in listOf(2, 1, 0)) {
            click(circles[pick])
            for (i in 0..2) {
                val on = i == pick
                assertEquals(if (on) View.VISIBLE else View.GONE, home.findViewById<View>(cards[i]).visibility)
                assertEquals(if (on) white else primary, home.findViewById<TextView>(labels[i]).currentTextColor)
                val circle = home.findViewById<View>(circles[i]).background as GradientDrawable
                assertEquals(if (on) primary else white, circle.color!!.defaultColor)
            }
        }
    }

    @Test fun firstCardPicksOnePhotoThenOpensEditor() {
        click(R.id.ll_first)
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(PickActivity::class.java.name, pick.intent.component!!.className)
        assertEquals(94, pick.requestCode)
        // The first card asks the picker for at most one photo.
        assertEquals(1, pick.intent.getParcelableExtra<PickConfig>("configure")!!.maxSelection)
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("paths", arrayListOf("/sdcard/a.jpg")))
        val edit = next()!!
        assertEquals(ImageEditActivity::class.java.name, edit.component!!.className)
        // The editor receives the first returned path as its "url" extra.
        assertEquals("/sdcard/a.jpg", edit.getStringExtra("url"))
    }

    @Test fun pickerDoneWithNothingPickedOpensNoEditor() {
        click(R.id.ll_first)
        val pick = shadowOf(home).nextStartedActivityForResult
        // The picker intent also sits in the plain started-activity queue; taking it here means
        // the null below shows that nothing new started after the empty result.
        assertEquals(pick.intent, next())
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent()
            .putStringArrayListExtra("paths", arrayListOf()).putParcelableArrayListExtra("photos", arrayListOf()))
        assertNull(next())
        assertEquals(false, home.isFinishing)
    }

    @Test fun storeCardsOpenStoreAppOrToast() {
        // With activity checking on, starting an intent that no activity resolves throws, which is
        // what drives the toasts below.
        shadowOf(app).checkActivities(true)
        click(R.id.ll_third)
        assertEquals("Unable to find play store app", ShadowToast.getTextOfLatestToast())
        val storeApp = ComponentName("com.android.vending", "Store")
        // A view-https filter is registered for the store package so the next store link resolves
        // and starts.
        shadowOf(app.packageManager).addActivityIfNotPresent(storeApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(storeApp, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        click(R.id.ll_fourth)
        val page = next()!!
        assertEquals("com.android.vending", page.`package`)
        // The fourth card opens the store page of another package, sent straight to the store
        // package.
        assertEquals(store + "com.braterix.jigsawpuzzle", page.dataString)
    }

    @Test fun rateWithoutMarketAppShowsToast() {
        shadowOf(app).checkActivities(true)
        click(R.id.ll_down4)
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast())
    }

    @Test fun onlineLinksSendTheirIntents() {
        val link = store + app.packageName
        // A single text/plain send target is registered so the link on ll_down2 can find it by
        // package and address it directly.
        val twitter = ResolveInfo().apply {
            nonLocalizedLabel = "Twitter"
            activityInfo = ActivityInfo().apply { packageName = "com.twitter.android"; name = "Composer" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), twitter)

        click(R.id.ll_five)
        // Activity checking is off in this test, so every intent is recorded whether or not an
        // activity handles it.
        assertEquals("Multi Image Collage $link", chosen(next()!!).getStringExtra(Intent.EXTRA_TEXT))
        click(R.id.ll_sixth)
        // The app's store link is URI-encoded into the web share page's query.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + android.net.Uri.encode(link),
            chosen(next()!!).dataString)
        click(R.id.ll_down4)
        assertEquals("market://details?id=" + app.packageName, next()!!.dataString)
        click(R.id.ll_down3)
        val mail = next()!!
        // The mail link sets a recipient and the app name as subject; the recipient is compared
        // only against the first array entry.
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("Multi Image Collage", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        click(R.id.ll_down1)
        assertEquals("https://www.freeprivacypolicy.com/privacy/view/PRIVACY_POLICY_ID", next()!!.dataString)
        click(R.id.ll_down2)
        val tweet = next()!!
        // The intent is aimed at the registered target's component rather than at a chooser.
        assertEquals("com.twitter.android", tweet.component!!.packageName)
        assertEquals("Multi Image Collage $link", tweet.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun offlineLinksShowNetworkToast() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, each link must show the offline toast instead of starting
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null)
        val links = listOf(R.id.ll_five, R.id.ll_sixth, R.id.ll_down4, R.id.ll_down3, R.id.ll_down1, R.id.ll_down2)
        links.forEach { click(it) }
        // Six clicks give exactly six toasts, all with the offline text, and the started queue
        // stays empty.
        assertEquals(links.size, ShadowToast.shownToastCount())
        assertEquals(offline, ShadowToast.getTextOfLatestToast())
        assertNull(next())
    }
}
