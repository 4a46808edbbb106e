/*
 * Downloads one remote URI into a temporary file, then renames that file to the local path only if
 * the copy finished without being cancelled. DownloadManager's workers call run. Progress is
 * posted to a weakly held delegate and completion to the listener, both through the handler.
 * Operations compare by priority, so a priority queue hands out High before Normal.
 */
package com.belvevan.detour.download

import android.os.Handler
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URI

class FileDownloadOperation(
        val remoteURI: URI,
        val localURI: URI,
        var priority: Priority = Priority.Normal,
        var completionListener: ((FileDownloadOperation) -> Unit)? = null,
        val handler: Handler = Handler()) : Comparable<FileDownloadOperation> {

    companion object {
        private val TAG: String = FileDownloadOperation::class.java.simpleName
    }

    enum class Priority {
        High,
        Normal,
    }

    /**
     * Held weakly, so the operation never keeps its delegate alive; once the delegate is
     * collected, progress reports are skipped.
     */
    private var delegate: WeakReference<Delegate>? = null

    /**
     * Volatile because cancel is called from another thread while a worker checks the flag after
     * each chunk.
     */
    @Volatile
    var isCancelled: Boolean = false
        private set

    fun setDelegate(delegate: Delegate?) {
        if (delegate == null) {
            this.delegate = null
        } else {
            this.delegate = WeakReference(delegate)
        }
    }

    var error: Throwable? = null

    override fun compareTo(other: FileDownloadOperation): Int {
        // In enum order High is less than Normal, so High sorts first; equal priorities compare as
        // 0.
        return priority.compareTo(other.priority)
    }

    fun cancel() {
        isCancelled = true
    }

    @Throws(IOException::class)
    fun run() {
        // Check if local URI already exists
        val localFile = File(localURI)
        // An existing local file counts as done, and a cancelled or already finished operation
        // still notifies the listener.
        if (isCancelled || isFileDownloaded()) {
            invokeCompletionListener()
            return
        }
        Log.d(TAG, "FileDownloadOperation($priority): $remoteURI ->  $localURI")
        val tmpFile = createTempFile()
        try {
            val conn = remoteURI.toURL().openConnection()
            conn.getInputStream().use { inputStream ->
                FileOutputStream(tmpFile).use { fos ->
                    val bufferSize = 16384
                    val buffer = ByteArray(bufferSize)
                    var currBufferLength = inputStream.read(buffer, 0, bufferSize)
                    while (currBufferLength != -1 && !isCancelled) {
                        fos.write(buffer, 0, currBufferLength)
                        // Copied into a val because currBufferLength changes before the posted
                        // lambda runs.
                        val bytesWritten = currBufferLength
                        currBufferLength = inputStream.read(buffer, 0, bufferSize)

                        delegate?.get()?.let { delegate ->
                            handler.post { delegate.operationDidWriteBytes(this, bytesWritten) }
                        }
                    }
                }
            }

            localFile.parentFile.mkdirs()
            if (!isCancelled) {
                // A cancelled download never replaces the local file.
                tmpFile.renameTo(localFile)
            }
        } finally {
            // After a successful rename the temp path no longer exists; otherwise this removes the
            // partial data, and any exception still propagates to the worker.
            tmpFile.delete()
        }

        invokeCompletionListener()
    }

    fun isFileDownloaded() : Boolean {
        val localFile = File(localURI)
        return localFile.exists()
    }

    fun invokeCompletionListener() {
        if (completionListener != null) {
            // The listener is read again when the post runs, so clearing it before then suppresses
            // the call.
            handler.post { completionListener?.invoke(this) }
        }
    }

    interface Delegate {
        fun operationDidWriteBytes(operation: FileDownloadOperation, bytes: Int)
    }
}
