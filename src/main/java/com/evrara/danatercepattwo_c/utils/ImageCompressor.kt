/*
 * Builder-style compressor: each setter returns the same object, get() makes a fresh one per
 * photo, and launch runs the work on a new thread.
 */
package com.evrara.danatercepattwo_c.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import top.zibin.luban.OnCompressListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Compresses one photo off the main thread: decodes it, halving its size while its longer side is
 * over MAX_SIDE, and writes it as a JPEG at the given quality to "compress_<name>" in targetDir
 * (the app's cache when none is given). The listener is called on the main thread.
 */
class ImageCompressor private constructor() {
    /**
     * Read by compress on the worker thread, so all of them must be set before launch.
     */
    private var context: Context? = null
    private var quality = 80
    private var targetDir: String? = null
    private var path: String? = null
    private var listener: OnCompressListener? = null

    fun with(context: Context) = apply { this.context = context }

    fun quality(quality: Int) = apply { this.quality = quality }

    fun targetDir(targetDir: String?) = apply { this.targetDir = targetDir }

    fun load(path: String) = apply { this.path = path }

    fun setCompressListener(listener: OnCompressListener) = apply { this.listener = listener }

    fun launch() {
        val handler = Handler(Looper.getMainLooper())
        // onStart runs on the calling thread, before the worker starts.
        listener?.onStart()
        Thread {
            try {
                // Any failure, a missing path or an unreadable image included, reaches onError
                // instead of ending the thread.
                val file = compress()
                handler.post { listener?.onSuccess(file) }
            } catch (e: Exception) {
                handler.post { listener?.onError(e) }
            }
        }.start()
    }

    private fun compress(): File {
        val source = path ?: throw IOException("no photo to compress")
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source, bounds)
        var sampleSize = 1
        // Example: a 4000x3000 photo gives 4000, 2000, 1000, so sampleSize 4 and a 1000x750
        // bitmap; an unreadable file leaves the bounds at -1, so the loop stops at 1 and the
        // decode below throws.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = BitmapFactory.decodeFile(source, options) ?: throw IOException("cannot decode $source")
        // With no targetDir, with must have been called; otherwise the failure reaches onError.
        val dir = targetDir?.let { File(it) } ?: context!!.cacheDir
        // The same source name always maps to the same output, so compressing it again overwrites
        // the earlier copy.
        val file = File(dir, "compress_" + File(source).name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
        return file
    }

    companion object {
        private const val MAX_SIDE = 1280

        fun get(): ImageCompressor = ImageCompressor()
    }
}
