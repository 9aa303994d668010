/*
 * The home screen of the app. Three round tab buttons switch which of three cards is shown, and a
 * set of rows open the single-photo picker, MainActivity, store pages, share targets, a feedback
 * mail and a privacy page. onCreate has to run initViews before any tab listener can fire, because
 * the tab handlers use the lateinit fields. Every view lookup goes through find, which caches
 * views by id in viewCache. A picked image comes back through onActivityResult, which hands its
 * path to ImageEditActivity under the "url" extra.
 */
package com.braterix.multicollage

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.braterix.pickphoto.PickRequest

import com.braterix.multicollage.imageedit.imageEdit.ImageEditActivity

class StartActivity : AppCompatActivity() {

    /**
     * The three content cards. Each select*Tab function leaves exactly one of them VISIBLE and
     * sets the other two to GONE.
     */
    private lateinit var card1: CardView
    private lateinit var card2: CardView
    private lateinit var card3: CardView

    /**
     * Tab buttons. The selected one gets circle_selected_border and the others get
     * circle_unselected_border.
     */
    private lateinit var rlStart: RelativeLayout
    private lateinit var rlCenter: RelativeLayout
    private lateinit var rlEnd: RelativeLayout

    /**
     * Tab labels. The selected tab's label is white and the others use colorPrimary, so the text
     * stays readable against each border drawable.
     */
    private lateinit var tvStart: TextView
    private lateinit var tvCenter: TextView
    private lateinit var tvEnd: TextView



    /**
     * Opens the store details page for another package. The caller passes the package id, for
     * example "com.braterix.jigsawpuzzle", and it goes into the id query of the https details URL.
     */
    private fun launchPlayStore(appPackageName: String) {
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // Limits the intent to the store app's package. If that app is not installed,
        // startActivity throws ActivityNotFoundException and the toast below is shown instead of a
        // crash.
        goToMarket.setPackage("com.android.vending")
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Unable to find play store app", Toast.LENGTH_SHORT).show()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)

        // Must come before the listeners, since selectStartTab, selectCenterTab and selectEndTab
        // touch the lateinit fields and would throw if they were uninitialised.
        initViews()


        // onCreate calls none of the select functions, so until the first tap the tab and card
        // state is whatever the layout declares.
        rlStart.setOnClickListener {
            selectStartTab()
        }

        rlCenter.setOnClickListener {
            selectCenterTab()
        }

        rlEnd.setOnClickListener {
            selectEndTab()
        }

        find<LinearLayout>(R.id.ll_first).setOnClickListener {
            // The picker is limited to one image. Its result is read in onActivityResult, which
            // forwards only the first path.
            var imagePicker = PickRequest.create()
            imagePicker.setMaxSelection(1)
            imagePicker.start(this)
        }

        find<LinearLayout>(R.id.ll_secod).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))

        }

        // Unlike the rows below, the two store rows have no network check. launchPlayStore handles
        // only a missing store app.
        find<LinearLayout>(R.id.ll_third).setOnClickListener {
            launchPlayStore("com.braterix.multiimagefilter")

        }

        find<LinearLayout>(R.id.ll_fourth).setOnClickListener {
            launchPlayStore("com.braterix.jigsawpuzzle")

        }

        find<LinearLayout>(R.id.ll_five).setOnClickListener {
            // The share, rate, feedback, policy and link rows are each gated by
            // hasNetworkConnection. When it returns false, only a long toast is shown.
            if(hasNetworkConnection()){
                shareApp()
            }else{
                Toast.makeText(this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show()

            }
        }
        find<LinearLayout>(R.id.ll_sixth).setOnClickListener {
            if(hasNetworkConnection()){
                // The link is built at runtime from this app's own packageName, so it follows the
                // installed application id.
                ShareUtils.postLink(this, getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + packageName)
            }else{
                Toast.makeText(this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show()

            }
        }
        find<LinearLayout>(R.id.ll_down4).setOnClickListener {
            if(hasNetworkConnection()){
                openMarketPage()
            }else{
                Toast.makeText(this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show()

            }
        }
        find<LinearLayout>(R.id.ll_down3).setOnClickListener {
            if(hasNetworkConnection()){
                sendFeedbackEmail()
            }else{
                Toast.makeText(this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show()

            }
        }
        find<LinearLayout>(R.id.ll_down1).setOnClickListener {
            if(hasNetworkConnection()){
                openPrivacyPolicy()
            }else{
                Toast.makeText(this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show()

            }
        }
        find<LinearLayout>(R.id.ll_down2).setOnClickListener {
            if(hasNetworkConnection()){
                ShareUtils.shareLinkToApp(this, getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + packageName, "Twitter", "Multi Image Collage")
            }else{
                Toast.makeText(this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show()

            }
        }


    }

    /**
     * Fills the lateinit fields through find, which also puts each view into viewCache for later
     * lookups.
     */
    private fun initViews() {
        card1 = find<CardView>(R.id.cv_first)
        card2 = find<CardView>(R.id.cv_two)
        card3 = find<CardView>(R.id.cv_third)

        rlStart = find<RelativeLayout>(R.id.rl_start)
        rlCenter = find<RelativeLayout>(R.id.rl_center)
        rlEnd = find<RelativeLayout>(R.id.rl_end)

        tvStart = find<TextView>(R.id.tv_start)
        tvCenter = find<TextView>(R.id.tv_center)
        tvEnd = find<TextView>(R.id.tv_end)

    }


    /**
     * Returns true only when there is an active network and it reports connected. A null
     * activeNetworkInfo, meaning no active network, gives false.
     */
    private fun hasNetworkConnection():Boolean {
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var networkInfo = connectivityManager.activeNetworkInfo
        var isConnected = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isConnected = true;
        }
        return isConnected;
    }

    private fun openMarketPage() {
        // Uses the market: scheme without setting a package, so any app that handles it may open.
        // If no app handles it, the catch shows a toast.
        val uri = Uri.parse("market://details?id=$packageName")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Any exception from starting the browser intent is caught and only printed, so the user gets
     * no feedback if nothing opens.
     */
    private fun openPrivacyPolicy() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.freeprivacypolicy.com/privacy/view/PRIVACY_POLICY_ID")))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Checks the network again, even though the ll_five listener already checked it before
     * calling.
     */
    private fun shareApp() {
        //sharedWithOtherApp
        if (hasNetworkConnection()) {
            ShareUtils.shareLink(this, getString(R.string.app_name), "https://play.google.com/store/apps/details?id=$packageName")
        } else {
            Toast.makeText(this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show()
        }


    }


    @SuppressLint("DefaultLocale")
    private fun sendFeedbackEmail() {
        try {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "text/plain"
            val pm = packageManager
            // Lists every activity that can handle a text/plain ACTION_SEND. The loop below picks
            // from these.
            val activitiesList = pm.queryIntentActivities(emailIntent, 0)
            var resInfo: ResolveInfo? = null
            // There is no break, so the last match wins. If entries 2 and 5 both match, entry 5's
            // package and class are used.
            for (i in activitiesList.indices) {
                val info = activitiesList[i]
                val packageName = info.activityInfo.packageName
                if (packageName.endsWith(".gm") || info.activityInfo.name.lowercase().contains("gmail")) {
                    resInfo = info

                }
            }
            // With no match, the intent keeps no explicit component, and the system resolves it
            // among all text/plain senders.
            if (resInfo != null) {
                // set both package and name of the activity to intent
                emailIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name)
            }
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Multi Image Collage")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello this message sent for help related to your Multi Collage app:-)")
            // Any exception while building or starting the intent is caught and printed, so
            // nothing is shown to the user.
            startActivity(emailIntent)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**
     * The three select functions follow the same pattern. Each one shows one card, gives its
     * button the selected border and its label white text, and resets the other two.
     */
    private fun selectStartTab() {
        card1.visibility = View.VISIBLE
        card2.visibility = View.GONE
        card3.visibility = View.GONE

        rlStart.setBackgroundResource(R.drawable.circle_selected_border)
        rlCenter.setBackgroundResource(R.drawable.circle_unselected_border)
        rlEnd.setBackgroundResource(R.drawable.circle_unselected_border)

        tvStart.setTextColor(resources.getColor(R.color.white))
        tvCenter.setTextColor(resources.getColor(R.color.colorPrimary))
        tvEnd.setTextColor(resources.getColor(R.color.colorPrimary))



    }

    private fun selectEndTab() {
        card1.visibility = View.GONE
        card2.visibility = View.GONE
        card3.visibility = View.VISIBLE

        rlStart.setBackgroundResource(R.drawable.circle_unselected_border)
        rlCenter.setBackgroundResource(R.drawable.circle_unselected_border)
        rlEnd.setBackgroundResource(R.drawable.circle_selected_border)

        tvStart.setTextColor(resources.getColor(R.color.colorPrimary))
        tvCenter.setTextColor(resources.getColor(R.color.colorPrimary))
        tvEnd.setTextColor(resources.getColor(R.color.white))
    }

    private fun selectCenterTab() {
        card1.visibility = View.GONE
        card2.visibility = View.VISIBLE
        card3.visibility = View.GONE

        rlStart.setBackgroundResource(R.drawable.circle_unselected_border)
        rlCenter.setBackgroundResource(R.drawable.circle_selected_border)
        rlEnd.setBackgroundResource(R.drawable.circle_unselected_border)

        tvStart.setTextColor(resources.getColor(R.color.colorPrimary))
        tvCenter.setTextColor(resources.getColor(R.color.white))
        tvEnd.setTextColor(resources.getColor(R.color.colorPrimary))
    }


    /**
     * Maps a view id to the view it found. It lives as long as the activity and is filled lazily
     * by find.
     */
    private val viewCache = HashMap<Int, View>()

    // Looks up a view once and serves later calls from the cache
    fun <T : View> AppCompatActivity.find(id: Int): T {
        // getOrPut calls findViewById only on the first request for an id. Later calls return the
        // stored view, cast to the caller's T.
        return viewCache.getOrPut(id) {
            findViewById(id)
        } as T
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is handled only when the request code is 94 and the result is RESULT_OK.
        // Cancelled results and other request codes are ignored.
        if (requestCode == 94 && resultCode == RESULT_OK) {
            //The array list has the image paths of the selected images
            val images = data!!.getStringArrayListExtra("paths")

            // Only the first selected path is forwarded; an empty list (Done with nothing picked)
            // opens nothing, and a missing "paths" extra or null data throws on the non-null assertions.
            val pathImage = images!!.firstOrNull() ?: return
            // Passes the single path as a String extra named "url". ImageEditActivity has to read
            // that key.
            val intent = Intent(this, ImageEditActivity::class.java)
            intent.putExtra("url", pathImage)

            startActivity(intent)
        }
    }
}
