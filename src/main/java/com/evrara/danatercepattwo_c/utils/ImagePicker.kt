/*
 * Wraps the system camera intent: the photo path is kept from open to the result, and a successful
 * capture only reports that path back.
 */
package com.evrara.danatercepattwo_c.utils

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import java.io.File

/**
 * Takes a photo with the camera app into the slot's file. open sets the file, prepare starts the
 * camera, and the screen hands its onActivityResult on so that a taken photo reaches the listener.
 */
class ImagePicker(private val activity: Activity) {
    private var path: String? = null
    private var imageSaveListener: ImageSaveListener? = null

    fun open(type: Int, path: String?) {
        this.path = path
    }

    fun prepare() {
        // Does nothing until open has given a path.
        val file = File(path ?: return)
        // The authority must match a FileProvider declared as the package name plus .fileprovider
        // with a root covering the file, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun setImageSaveListener(listener: ImageSaveListener) {
        imageSaveListener = listener
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled capture gives the listener nothing.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            imageSaveListener?.onImageSave(path)
        }
    }

    interface ImageSaveListener {
        fun onImageSave(path: String?)
    }

    companion object {
        /** The screen's CUT_PHOTO_ACTION. */
        const val REQUEST_CODE = 3
    }
}
