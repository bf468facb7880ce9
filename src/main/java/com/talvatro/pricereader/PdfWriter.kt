/*
 * Fetches products via repository.getAll() and streams a catalog PDF into the target URI, failing
 * if no output stream opens.
 */
package com.talvatro.pricereader

import android.net.Uri
import com.talvatro.pricereader.util.PdfGenerator

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun MainActivity.writePdfTo(targetUri: Uri) {
    val products = repository.getAll()
    val output = contentResolver.openOutputStream(targetUri)
        ?: throw IllegalStateException(getString(R.string.pdf_generation_open_failed))
    // use closes the stream even when generation throws.
    output.use { outputStream ->
        PdfGenerator.generateCatalog(
            this,
            outputStream,
            products
        )
    }
}
