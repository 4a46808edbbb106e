/*
 * Adapts Branch's link-creation callback to a Kotlin completion: a null error passes the URL
 * through as is, otherwise the URL is dropped and Branch's message is wrapped.
 */
package com.belvevan.detour.core

import io.branch.referral.Branch
import io.branch.referral.BranchError

internal class BranchReferralLinkCreateListener(
    val completion: (referralUrl: String?, error: UserClient.UserClientError?) -> Unit
) : Branch.BranchLinkCreateListener {

    override fun onLinkCreate(url: String?, error: BranchError?) {
        if (error == null) {
            completion(url, null)
        } else {
            completion(null, UserClient.UserClientError.BranchReferralError(error.message))
        }
    }
}
