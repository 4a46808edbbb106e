package com.belvevan.detour.core

/**
 * Runs UserClient.executeReferralTourTaken again for the tour and session, passing newRetryCount
 * through unchanged.
 */
internal class RetryReferralTourTakenRunnable(
    private val tourIdentifier: String,
    private val sessionIdentifier: String,
    private val newRetryCount: Int
) : Runnable {

    override fun run() {
        UserClient.executeReferralTourTaken(tourIdentifier, sessionIdentifier, newRetryCount)
    }
}
