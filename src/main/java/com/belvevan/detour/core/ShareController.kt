/*
 * Builds plain-text ACTION_SEND intents wrapped in a system chooser. shareDetour logs a
 * "tour_shared" event with the screen and tour details and then starts the chooser itself.
 * getShareIntent only returns the chooser, and the caller must start it.
 */
package com.belvevan.detour.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.StringRes

import com.belvevan.detour.R
import com.belvevan.detour.apiclient.models.TourMetadata
import com.belvevan.detour.service.EventService

import org.json.JSONObject

object ShareController {
    fun shareDetour(context: Context, tourMetadata: TourMetadata, screenName: String) {
        val shareUrl = tourMetadata.shareUrl
        val id = tourMetadata.id
        val name = tourMetadata.name
        val shareActionName = context.getString(R.string.action_share_this_detour)

        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, shareActionName)
            // A null shareUrl falls back to a fixed URL, so the share text is never null.
            putExtra(Intent.EXTRA_TEXT, shareUrl ?: "https://www.app.example")
        }

        val payload = JSONObject()
        payload.put("screen_name", screenName)
        payload.put("tour_id", id)
        payload.put("tour_name", name)
        // The event is logged before the chooser opens, so no chosen target is known and
        // activity_type is always the literal "unknown".
        payload.put("activity_type", "unknown")
        EventService.logEvent("tour_shared", payload)

        context.startActivity(Intent.createChooser(shareIntent, shareActionName))
    }

    /**
     * The string resource becomes the chooser title only; the shared text is the URI's string
     * form.
     */
    fun getShareIntent(context: Context, @StringRes title: Int, uri: Uri): Intent {
        val shareIntent = Intent()
        val shareActionName = context.getString(title)
        shareIntent.action = Intent.ACTION_SEND

        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString())

        val intent = Intent.createChooser(shareIntent, shareActionName)
        return intent
    }
}
