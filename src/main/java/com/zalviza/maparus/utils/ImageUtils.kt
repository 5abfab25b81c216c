/*
 * Writes a Bitmap as a full-quality JPEG into the shared Pictures collection and emits its Uri,
 * choosing the storage path by API level. From Android 10 the image goes through MediaStore: it is
 * marked pending while written and its row is deleted if writing fails. On older versions it is
 * written as a plain file and passed to the media scanner. All work sits in a Single on the io
 * scheduler, so nothing runs until it is subscribed.
 */
package com.zalviza.maparus.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    /**
     * Saves the bitmap as a JPEG picture named imageName in the folder folderName of the public
     * Pictures directory, off the main thread, and emits its Uri.
     */
    fun saveImage(context: Context, bitmap: Bitmap, folderName: String, imageName: String): Single<Uri> =
        Single.fromCallable {
            val fileName = "$imageName.jpg"
            // Q is API 29, the level from which RELATIVE_PATH and IS_PENDING exist.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val resolver = context.contentResolver
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName)
                    // While IS_PENDING is 1, other apps do not see the entry; it is cleared below
                    // once the bytes are written.
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    ?: throw IOException("MediaStore refused $fileName")
                try {
                    val out = resolver.openOutputStream(uri) ?: throw IOException("No stream for $uri")
                    out.use { compress(bitmap, it) }
                } catch (e: IOException) {
                    // Removes the half-written row so a failed save leaves no empty picture, then
                    // rethrows so the Single emits the error.
                    resolver.delete(uri, null, null)
                    throw e
                }
                // Drops the first set of values so that the update below changes only IS_PENDING.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                uri
            } else {
                val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName)
                // An existing folder is reused; a folder that cannot be made fails the Single with
                // an IOException.
                if (!folder.exists() && !folder.mkdirs()) {
                    throw IOException("Cannot create $folder")
                }
                val file = File(folder, fileName)
                FileOutputStream(file).use { compress(bitmap, it) }
                // With a null callback the scan runs on its own, and the Uri is emitted without
                // waiting for it.
                MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
                Uri.fromFile(file)
            }
        }.subscribeOn(Schedulers.io())

    private fun compress(bitmap: Bitmap, out: java.io.OutputStream) {
        // Quality 100 is the top of the 0 to 100 range. compress reports failure by returning
        // false, which is turned into an IOException here.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
            throw IOException("Cannot encode the picture")
        }
    }
}
