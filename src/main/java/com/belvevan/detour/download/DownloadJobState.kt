/*
 * Defines the three states a download job can be in, each with an integer value, and the events
 * raised when a job changes.
 */
package com.belvevan.detour.download

enum class DownloadJobState(val value: Int) {
    Running(0),
    Suspended(1),
    Completed(2);

    interface DownloadJob

    sealed class Event {
        class DownloadJobStateDidChange(val job: DownloadJob) : Event()
        class DownloadJobDidChangeProgress(val job: DownloadJob) : Event()
    }
}
