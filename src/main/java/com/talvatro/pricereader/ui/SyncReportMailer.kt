/*
 * Builds a plain-text summary of the last recorded sync and hands it to an email app through a
 * chooser, addressed to the address typed on the settings screen. sendReport reads the activity's
 * switch and text field first, then takes the current value of each stored report field with
 * first(), so it must run in a coroutine while the activity's views exist. Each failure case ends
 * the call with a toast.
 */
package com.talvatro.pricereader.ui

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.talvatro.pricereader.R
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first

internal class SyncReportMailer(private val activity: SettingsActivity) {
    suspend fun sendReport() {
        // A disabled switch ends the call silently, with no toast or field error.
        if (!activity.switchSyncReportEmailEnabled.isChecked) return

        val email = activity.editSyncReportEmail.text.toString().trim()
        if (email.isBlank()) {
            activity.editSyncReportEmail.error = activity.getString(R.string.error_sync_report_email_required)
            activity.editSyncReportEmail.requestFocus()
            Toast.makeText(activity, R.string.error_sync_report_email_required, Toast.LENGTH_LONG).show()
            return
        }

        val settings = activity.settings
        // first() suspends until the flow emits and takes only that one value.
        val reportAt = settings.lastSyncReportMillis.first()
        // A timestamp of zero or below counts as no report ever saved, so nothing is sent.
        if (reportAt <= 0L) {
            Toast.makeText(activity, R.string.sync_report_not_available, Toast.LENGTH_LONG).show()
            return
        }

        val saved = settings.lastSyncReportSaved.first()
        val added = settings.lastSyncReportAdded.first()
        val modified = settings.lastSyncReportModified.first()
        val success = settings.lastSyncReportSuccess.first()
        val error = settings.lastSyncReportError.first()

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        // Converts epoch milliseconds to wall time in the device zone; for example, 0 in a UTC
        // zone formats as "1970-01-01 00:00:00".
        val date = LocalDateTime.ofInstant(Instant.ofEpochMilli(reportAt), ZoneId.systemDefault())
            .format(formatter)

        val body = buildString {
            append("Reporte de sincronización\n")
            append("Fecha: ").append(date).append("\n")
            append("Éxito: ").append(if (success) "Sí" else "No").append("\n")
            append("Guardados: ").append(saved).append("\n")
            append("Agregados: ").append(added).append("\n")
            append("Modificados: ").append(modified).append("\n")
            // The error line appears only for a failed sync with a non-blank message.
            if (!success && error.isNotBlank()) {
                append("Error: ").append(error).append("\n")
            }
        }

        // Any exception from building or starting the intent, such as no activity able to handle
        // it, is turned into a toast.
        runCatching {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle that
                // scheme.
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                putExtra(Intent.EXTRA_SUBJECT, "Reporte de sincronización")
                putExtra(Intent.EXTRA_TEXT, body)
            }
            activity.startActivity(Intent.createChooser(intent, "Reporte de sincronización"))
        }.onFailure {
            Toast.makeText(activity, "No hay app de correo disponible", Toast.LENGTH_LONG).show()
        }
    }
}
