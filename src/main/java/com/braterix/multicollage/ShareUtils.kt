package com.braterix.multicollage

import android.app.Activity
import android.content.Intent
import android.net.Uri

// Sends the app's link out through Android intents: to any app the user picks, as a post on a web
// page, or to one named app when it is installed.
object ShareUtils {

    // Any app that takes plain text, picked by the user.
    @JvmStatic
    fun shareLink(activity: Activity, title: String, url: String) {
        // The message is the title, a space, then the url.
        activity.startActivity(Intent.createChooser(textIntent(title, "$title $url"), title))
    }

    // Opens the web page that posts a link to a feed; any browser can take it.
    @JvmStatic
    fun postLink(activity: Activity, title: String, url: String) {
        // Encoding keeps any '?' or '&' in url inside the u parameter instead of ending it.
        val page = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url))
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, page), title))
    }

    // Sends "text url" to the installed app whose label holds appName; without one, the user picks.
    @JvmStatic
    fun shareLinkToApp(activity: Activity, title: String, url: String, appName: String, text: String) {
        val intent = textIntent(title, "$text $url")
        val pm = activity.packageManager
        val match = pm.queryIntentActivities(intent, 0)
            .firstOrNull { it.loadLabel(pm).toString().contains(appName, ignoreCase = true) }
        if (match != null) {
            // Naming the activity sends the intent straight to it, without a chooser.
            intent.setClassName(match.activityInfo.packageName, match.activityInfo.name)
            activity.startActivity(intent)
        } else {
            activity.startActivity(Intent.createChooser(intent, title))
        }
    }

    private fun textIntent(title: String, text: String): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, text)
        return intent
    }
}
