/*
 * Runs PDF export for the activity: it sets the busy flag, writes on the IO dispatcher, toasts
 * start, success or failure, and clears the flag afterwards.
 */
package com.talvatro.pricereader

import android.net.Uri
import android.widget.Toast
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.runPdfGeneration(targetUri: Uri) {
    isGeneratingPdf = true
    Toast.makeText(this, getString(R.string.pdf_generation_start), Toast.LENGTH_SHORT).show()
    try {
        withContext(Dispatchers.IO) { writePdfTo(targetUri) }
        Toast.makeText(this, getString(R.string.pdf_generation_success), Toast.LENGTH_LONG).show()
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as an error toast.
        throw e
    } catch (e: Exception) {
        // Uses a generic text when the exception carries no message.
        val message = e.message ?: getString(R.string.pdf_generation_unknown_error)
        Toast.makeText(
            this,
            getString(R.string.pdf_generation_error, message),
            Toast.LENGTH_LONG
        ).show()
    } finally {
        isGeneratingPdf = false
    }
}
