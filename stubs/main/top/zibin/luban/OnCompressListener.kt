/*
 * Stand-in for the Luban library's listener, which no registry here serves: the callbacks of
 * ImageCompressor, as the app calls them.
 */
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File)

    fun onError(e: Throwable)
}
