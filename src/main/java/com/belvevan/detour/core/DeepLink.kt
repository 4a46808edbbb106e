/*
 * Builds a DeepLink from either a JSON object or a URI. Both read the same nine snake_case keys;
 * action is required, and every other field stays null when absent. The raw action string becomes
 * a DeepLinkAction through fromRawValue. A URI is accepted only when it has both a scheme and a
 * host, and either its scheme starts with detour or its host equals one fixed web host; its query
 * parameters then supply the fields.
 */
package com.belvevan.detour.core

import android.net.Uri

import org.json.JSONObject

data class DeepLink(
    val action: DeepLinkAction,
    val attribution: String?,
    val collectionId: String?,
    val marketId: String?,
    val tourId: String?,
    val utmCampaign: String?,
    val utmMedium: String?,
    val utmSource: String?,
    val voucherCode: String?) {
    companion object {
        fun fromJson(json: JSONObject): DeepLink? {
            // A missing action makes the whole link null, whatever the other keys hold.
            json.optString("action", null)?.let { actionRaw ->
                val action = DeepLinkAction.fromRawValue(actionRaw)
                val attribution = json.optString("attribution", null)
                val collectionId = json.optString("collection_id", null)
                val marketId = json.optString("market_id", null)
                val tourId = json.optString("tour_id", null)
                val utmCampaign = json.optString("utm_campaign", null)
                val utmMedium = json.optString("utm_medium", null)
                val utmSource = json.optString("utm_source", null)
                val voucherCode = json.optString("voucher_code", null)

                return DeepLink(action, attribution, collectionId, marketId, tourId, utmCampaign, utmMedium, utmSource, voucherCode)
            }
            return null
        }

        fun fromUri(uri: Uri): DeepLink? {
            // Scheme and host are checked first so the startsWith call below never runs on a null
            // scheme; for example, an opaque URI such as detour:foo has no host and returns null
            // here.
            if (uri.scheme == null) {
                return null
            } else if (uri.host == null) {
                return null
            } else if (uri.scheme.startsWith("detour") || uri.host == "www.guidedwalks.example") {
                return fromDetourScheme(uri)
            }
            return null
        }

        private fun fromDetourScheme(uri: Uri): DeepLink? {
            // getQueryParameter returns decoded values, so percent-encoded parameters arrive
            // decoded; with no action parameter there is no link.
            uri.getQueryParameter("action")?.let { actionRaw ->
                val action = DeepLinkAction.fromRawValue(actionRaw)
                val attribution = uri.getQueryParameter("attribution")
                val collectionId = uri.getQueryParameter("collection_id")
                val marketId = uri.getQueryParameter("market_id")
                val tourId = uri.getQueryParameter("tour_id")
                val utmCampaign = uri.getQueryParameter("utm_campaign")
                val utmMedium = uri.getQueryParameter("utm_medium")
                val utmSource = uri.getQueryParameter("utm_source")
                val voucherCode = uri.getQueryParameter("voucher_code")

                return DeepLink(action, attribution, collectionId, marketId, tourId, utmCampaign, utmMedium, utmSource, voucherCode)
            }
            return null
        }
    }
}
