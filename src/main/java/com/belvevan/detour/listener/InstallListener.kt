/*
 * Logs each install broadcast and its "referrer" extra, then passes the same context and intent to
 * the Branch SDK's own InstallListener.
 */
package com.belvevan.detour.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import java.net.URLDecoder

class InstallListener : BroadcastReceiver() {

  companion object {

    private val TAG = "InstallListener"
  }

  override fun onReceive(context: Context?, intent: Intent?) {

    Log.d(InstallListener.TAG, "Received new intent: $intent")
    val referrer = intent?.getStringExtra("referrer")
    Log.d(InstallListener.TAG, "Referrer param: $referrer")

    // A new Branch receiver is created for every broadcast and gets the original intent, which may
    // be null.
    io.branch.referral.InstallListener().onReceive(context, intent)
  }

  private fun logReferrerParam(referrer: String?) {
    // The Android Install Referrer returns a url-encoded string
    if (referrer != null && referrer.startsWith("link_click_id")) {
      val decoded = URLDecoder.decode(referrer, "UTF-8")
      Log.d(InstallListener.TAG, "decoded referrer param: $decoded")
    }
  }

}
