package com.belvevan.detour.download

import android.content.Context
import android.util.Log
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * A class wrapper around an arbitrary top-level directory for storing files and directories
 */
abstract class SimpleFileManager {
    /**
     * Directory name for the top-level folder this manager wraps
     * @return Returns the alphanumeric directory name ("tours", for instance)
     */
    abstract fun rootDirectoryName(): String

    /**
     * The top-level folder URI this manager is managing
     */
    protected lateinit var rootDirectoryURI: URI

    companion object {
        val TAG = "SimpleFileManager"

        /**
         * Example: "data/files/tours" with isDirectory true becomes "/data/files/tours/". The
         * trailing slash makes URI.resolve append a name inside the directory instead of replacing
         * the last segment.
         */
        private fun slashify(path: String, isDirectory: Boolean): String {
            var path = path
            if (File.separatorChar != '/') {
                path = path.replace(File.separatorChar, '/')
            }

            if (!path.startsWith("/")) {
                path = "/$path"
            }

            if (isDirectory && !path.endsWith("/")) {
                path = "$path/"
            }

            return path
        }
    }

    /**
     * Initializes with new root directory path
     */
    fun initialize(context: Context) {
        // The name is URL-encoded, so a space becomes '+' and a '/' cannot add a path level.
        val dirUridir = context.filesDir.toURI().resolve(URLEncoder.encode(rootDirectoryName(), StandardCharsets.UTF_8.name()))
        val directoryPath = File(dirUridir).absolutePath
        val properPath = slashify(directoryPath, true)

        // The URI is rebuilt from the slashified path, so rootDirectoryURI always ends with '/'.
        rootDirectoryURI = URI(dirUridir.scheme, null, properPath, null)

        val directoryFile = File(rootDirectoryURI)

        // mkdirs returns false when the directory already exists, so success is judged by
        // isDirectory instead.
        directoryFile.mkdirs()

        if (!directoryFile.isDirectory) {
            Log.e(TAG, "Error while creating media directory: '$directoryFile'")
        }
    }

    /**
     * Determines if a file exists within a given directory
     * @param filename The name of the file
     * @param directoryURI The directory to search in
     */
    @Throws(UnsupportedEncodingException::class)
    fun fileExistsWithFilename(filename: String, directoryURI: URI): Boolean {
        val directoryFile = File(directoryURI)
        if (!directoryFile.isDirectory) {
            return false
        }

        val fileEscapedNamePath = URLEncoder.encode(filename, StandardCharsets.UTF_8.name())
        // File.toURI ends with '/' for an existing directory, so the name resolves inside it.
        val fileUri = directoryFile.toURI().resolve(fileEscapedNamePath)

        val file = File(fileUri)

        // An entry with this name that is a directory returns false.
        if (file.isFile) {
            return true
        }

        return false
    }

    /**
     * Returns a URI for an arbitrary directory
     */
    fun URIForDirectoryName(directoryName: String): URI {
        val directoryEscapedNamePath = URLEncoder.encode(directoryName, StandardCharsets.UTF_8.name())

        // initialize() must run first, or the lateinit property throws. Its trailing '/' keeps the
        // name under the root.
        val rawuri = rootDirectoryURI.resolve(directoryEscapedNamePath)

        val rawPath = File(rawuri).absolutePath
        val properPath = slashify(rawPath, true)

        return URI(rawuri.scheme, null, properPath, null)
    }

    /**
     * Retrieve all directories URI within the root directory
     * @return Returns a list of directory URIs found within the root directory
     */
    fun allDirectoryURIs(): List<URI> {
        // Returns only immediate subdirectories. A missing or unreadable root yields an empty
        // list.
        return File(rootDirectoryURI).listFiles { path -> path.isDirectory}?.map{it.toURI()}.orEmpty()
    }

    /**
     * Creates an arbitrary directory in the file manager
     * @param uri A non-relative URI to create this directory at
     */
    fun createDirectory(uri: URI) {
        val directoryFile = File(uri)

        // Any existing path, even a plain file, returns without error or log.
        if (directoryFile.exists()) {
            return
        }

        if (!directoryFile.mkdirs()) {
            Log.e(TAG, "Error creating directory: '$uri'")
        }
    }

    /**
     * Removes an arbitrary directory in the file manager. This is not reversible
     * @param uri URI to the directory you want to remove
     */
    fun removeDirectory(uri: URI) {
        val directoryFile = File(uri)

        // If this directory doesn't exist anymore, it's already been removed - no more work needs to be done here
        if (!directoryFile.exists()) {
            return
        }

        val succesfullyRemovedDirectory = directoryFile.deleteRecursively()

        if (!succesfullyRemovedDirectory) {
            Log.e(TAG, "Error removing directory: '$uri'")
        }
    }

    /**
     * Removes a file with a given name in the file manager
     * @param filename The name of the file to remove
     * @param directoryURI A non-relative URI for the directory this file exists in
     */
    @Throws(UnsupportedEncodingException::class)
    fun removeFilename(filename: String, directoryURI: URI) {
        // Checking first keeps a missing file from being logged as a failed delete.
        if (!fileExistsWithFilename(filename, directoryURI)) {
            return
        }

        val fileEscapedNamePath = URLEncoder.encode(filename, StandardCharsets.UTF_8.name())

        // directoryURI must end with '/'. Without it, resolve replaces the last segment.
        val rawFileURI = directoryURI.resolve(fileEscapedNamePath)

        val file = File(rawFileURI)

        val succesfullyRemovedFile = file.delete()

        if (!succesfullyRemovedFile) {
            Log.e(TAG, "Error removing file: " + file.toURI())
        }
    }

    /**
     * Gets the number of files in a directory
     * @param uri Non-relative path to the given directory
     */
    fun fileCountOfDirectory(uri: URI): Int {
        // null from list() (missing or not a directory) counts as 0. Subdirectories are counted as
        // entries.
        val files = File(uri).list()
        return files?.size ?: 0
    }

    /**
     * Gets size of the given directory and all subdirectories
     * @param uri The URI of the given directory
     */
    fun sizeOfDirectory(uri: URI): Long {
        val directory = File(uri)
        if (!directory.isDirectory) {
            return 0L
        }

        var size = 0L

        // The size is the total of file lengths through all nesting levels. Directory entries add
        // nothing themselves.
        val files = directory.listFiles { child -> child.isFile}
        if (files != null) {
            for (file in files) {
                size += file.length()
            }
        }

        val subdirectories = directory.listFiles { child -> child.isDirectory}
        if (subdirectories != null) {
            for (subdirectory in subdirectories) {
                val subDirectoryURI = subdirectory.toURI()
                size += sizeOfDirectory(subDirectoryURI)
            }
        }

        return size
    }

    /**
     * Determines the totalFileSize of all files in all directories managed by this class
     */
    fun totalFileSize(): Long {
        val directoryURIs = allDirectoryURIs()
        var totalSize = 0L

        // Only subdirectories of the root are summed. Files placed directly in the root are
        // excluded.
        for (directoryURI in directoryURIs) {
            totalSize += sizeOfDirectory(directoryURI)
        }

        return totalSize
    }
}
