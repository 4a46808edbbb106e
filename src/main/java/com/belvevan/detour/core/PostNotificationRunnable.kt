package com.belvevan.detour.core

/**
 * Posts the event to the app event bus.
 */
internal class PostNotificationRunnable(private val event: UserClient.Event) : Runnable {
    /**
     * Lets the post be scheduled anywhere a Runnable is accepted.
     */
    override fun run() {
        AppBus.get().post(event)
    }
}
