/*
 * Runs submitted tasks one at a time, in submission order, on this thread's looper once it is
 * started. Anything submitted before run() creates the handler waits in a pending list, which is
 * flushed under the same lock so nothing is lost or reordered. A stop request queues behind
 * earlier tasks.
 */
package com.belvevan.detour.apiclient.support

import android.os.Handler
import android.os.Looper
import android.util.Log

import java.util.concurrent.atomic.AtomicInteger

class SerialQueue : Thread() {
    companion object {
        val TAG = "SerialQueue"
    }

    var handler: Handler? = null
    private var tasksEnqueued = AtomicInteger()
    private val pending = ArrayList<Runnable>()

    @Synchronized private fun postOrHold(r: Runnable) {
        val h = handler
        if (h != null) h.post(r) else pending.add(r)
    }

    fun getQueueSize(): Int {
        return tasksEnqueued.get()
    }

    override fun run() {
        Looper.prepare()
        Log.i(TAG, "SerialQueue entering loop")
        val h = Handler()
        synchronized(this) {
            handler = h
            pending.forEach { h.post(it) }
            pending.clear()
        }
        Looper.loop()
        Log.i(TAG, "SerialQueue exiting gracefully")
    }

    @Synchronized fun requestStop() {
        postOrHold(Runnable {
            Log.i(TAG, "SerialQueue loop quitting by request")
            Looper.myLooper().quit()
        })
    }

    @Synchronized fun enqueueTask(task: () -> Unit) {
        // The count is decremented when the task starts, so getQueueSize counts only tasks that
        // have not yet begun.
        tasksEnqueued.incrementAndGet()

        postOrHold(Runnable {
            tasksEnqueued.decrementAndGet()
            task.invoke()
        })
    }
}
