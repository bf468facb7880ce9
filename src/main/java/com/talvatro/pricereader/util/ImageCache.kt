package com.talvatro.pricereader.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Product images cached as WebP files in filesDir/images, named by the product's server id.
 */
class ImageCache(context: Context) {
    private val dir = File(context.filesDir, "images")

    /** True when every file in the cache folder was deleted (or there was none). */
    fun clearCache(): Boolean = dir.listFiles()?.all { it.deleteRecursively() } ?: true

    /**
     * Blocking: downloads the image, re-encodes it as WebP and returns the file's absolute path;
     * null when the download fails or the bytes are not an image.
     */
    fun downloadAndCacheWebP(url: String, serverId: Long): String? {
        val bytes = try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.bytes() else null
            }
        } catch (_: IOException) {
            null
        } ?: return null
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val format = if (Build.VERSION.SDK_INT >= 30) {
            Bitmap.CompressFormat.WEBP_LOSSY
        } else {
            @Suppress("DEPRECATION")
            Bitmap.CompressFormat.WEBP
        }
        dir.mkdirs()
        val file = File(dir, "$serverId.webp")
        file.outputStream().use { bitmap.compress(format, 80, it) }
        bitmap.recycle()
        return file.absolutePath
    }

    private companion object {
        val client = OkHttpClient()
    }
}
