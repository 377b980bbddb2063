/*
 * Small helpers for folders and files in the app's private storage.
 */
package com.evrara.danatercepattwo_c.utils

import android.content.Context
import java.io.File

object FileUtils {
    /** The folder of that name in the app's files, created when missing. */
    fun getDir(context: Context, name: String): File {
        val dir = File(context.filesDir, name)
        // mkdirs also creates missing parents and returns false when the folder already exists, so
        // its result is not checked.
        dir.mkdirs()
        return dir
    }

    fun deleteFile(path: String?) {
        if (path != null) {
            File(path).delete()
        }
    }
}
