/*
 * Takes a pair of a twenty-slot settings array and a verbose flag, and copies each value into the
 * settings screen's widgets. Slots are read by fixed position and cast to a set type, so whatever
 * builds the array must append values in exactly this order. Text fields are rewritten only when
 * unfocused and different, and switches and radio buttons only when their state differs. After the
 * comm and Firestore switches are synced, the activity's enable helpers run, so those groups of
 * fields follow the stored flags.
 */
package com.talvatro.pricereader.ui

import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.talvatro.pricereader.R
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds the activity and reads its view fields directly, so emit touches Android views and must
 * run on the main thread.
 */
internal class SettingsStateCollector(private val settingsActivity: SettingsActivity) :
    FlowCollector<Pair<Array<Any?>, Boolean>> {
    // Pushes the stored settings into the views, leaving fields that currently have focus untouched.
    override suspend fun emit(value: Pair<Array<Any?>, Boolean>) {
        // The verbose flag comes as the pair's second part rather than as an array slot, so the
        // array covers indices 0 to 19 only.
        val values = value.first
        val verbose = value.second
        // A slot holding another type throws ClassCastException, and a shorter array throws an
        // index error, so the producer's order and count must match these indices.
        val baseUrl = values[0] as String
        val token = values[1] as String
        val refresh = values[2] as Int
        val syncLimit = values[3] as Int
        val lastSync = values[4] as Long
        val imageCacheDelay = values[5] as Int
        val apiTimeout = values[6] as Int
        val webReaderUrl = values[7] as String
        val startOnBoot = values[8] as Boolean
        val keepScreenOn = values[9] as Boolean
        val disableAutoKeyboardSearch = values[10] as Boolean
        val commEnabled = values[11] as Boolean
        val commBaseUrl = values[12] as String
        val commEndpoint = values[13] as String
        val commTerminal = values[14] as String
        val commInterval = values[15] as Int
        val commInactivity = values[16] as Int
        val firestoreEnabled = values[17] as Boolean
        val firestoreCollection = values[18] as String
        val cameraSelection = values[19] as Int

        if (!settingsActivity.editBaseUrl.hasFocus() && settingsActivity.editBaseUrl.text.toString() != baseUrl) {
            settingsActivity.editBaseUrl.setText(baseUrl)
        }
        if (!settingsActivity.editToken.hasFocus() && settingsActivity.editToken.text.toString() != token) {
            settingsActivity.editToken.setText(token)
        }
        if (!settingsActivity.editWebReaderUrl.hasFocus() && settingsActivity.editWebReaderUrl.text.toString() != webReaderUrl) {
            settingsActivity.editWebReaderUrl.setText(webReaderUrl)
        }
        // Numeric fields compare the parsed number, so text "30" with a stored 30 is left alone.
        // Blank or non-numeric text parses to null, which never equals an Int, so it is replaced.
        if (!settingsActivity.editRefresh.hasFocus() && settingsActivity.editRefresh.text.toString().toIntOrNull() != refresh) {
            settingsActivity.editRefresh.setText(refresh.toString())
        }
        if (!settingsActivity.editSyncLimit.hasFocus() && settingsActivity.editSyncLimit.text.toString().toIntOrNull() != syncLimit) {
            settingsActivity.editSyncLimit.setText(syncLimit.toString())
        }
        if (!settingsActivity.editImageCacheDelay.hasFocus() && settingsActivity.editImageCacheDelay.text.toString().toIntOrNull() != imageCacheDelay) {
            settingsActivity.editImageCacheDelay.setText(imageCacheDelay.toString())
        }
        if (!settingsActivity.editApiTimeout.hasFocus() && settingsActivity.editApiTimeout.text.toString().toIntOrNull() != apiTimeout) {
            settingsActivity.editApiTimeout.setText(apiTimeout.toString())
        }
        if (settingsActivity.switchVerbose.isChecked != verbose) {
            settingsActivity.switchVerbose.isChecked = verbose
        }
        if (settingsActivity.switchStartOnBoot.isChecked != startOnBoot) {
            settingsActivity.switchStartOnBoot.isChecked = startOnBoot
        }
        if (settingsActivity.switchKeepScreenOn.isChecked != keepScreenOn) {
            settingsActivity.switchKeepScreenOn.isChecked = keepScreenOn
        }
        if (settingsActivity.switchDisableAutoKeyboardSearch.isChecked != disableAutoKeyboardSearch) {
            settingsActivity.switchDisableAutoKeyboardSearch.isChecked = disableAutoKeyboardSearch
        }
        // A camera value of 1 checks the front button; any other value, such as 0 or 2, checks the
        // back button.
        if (cameraSelection == 1) {
            if (!settingsActivity.radioCameraFront.isChecked) settingsActivity.radioCameraFront.isChecked = true
        } else {
            if (!settingsActivity.radioCameraBack.isChecked) settingsActivity.radioCameraBack.isChecked = true
        }
        if (settingsActivity.switchCommEnabled.isChecked != commEnabled) {
            settingsActivity.switchCommEnabled.isChecked = commEnabled
        }
        // This runs on every emission, even when the switch was already in the right state, so the
        // comm fields' enabled state always matches the stored flag.
        settingsActivity.setCommFieldsEnabled(commEnabled)
        if (!settingsActivity.editCommBaseUrl.hasFocus() && settingsActivity.editCommBaseUrl.text.toString() != commBaseUrl) {
            settingsActivity.editCommBaseUrl.setText(commBaseUrl)
        }
        if (!settingsActivity.editCommEndpoint.hasFocus() && settingsActivity.editCommEndpoint.text.toString() != commEndpoint) {
            settingsActivity.editCommEndpoint.setText(commEndpoint)
        }
        if (!settingsActivity.editCommTerminal.hasFocus() && settingsActivity.editCommTerminal.text.toString() != commTerminal) {
            settingsActivity.editCommTerminal.setText(commTerminal)
        }
        if (!settingsActivity.editCommInterval.hasFocus() && settingsActivity.editCommInterval.text.toString().toIntOrNull() != commInterval) {
            settingsActivity.editCommInterval.setText(commInterval.toString())
        }
        if (!settingsActivity.editCommInactivity.hasFocus() && settingsActivity.editCommInactivity.text.toString().toIntOrNull() != commInactivity) {
            settingsActivity.editCommInactivity.setText(commInactivity.toString())
        }
        if (settingsActivity.switchFirestoreEnabled.isChecked != firestoreEnabled) {
            settingsActivity.switchFirestoreEnabled.isChecked = firestoreEnabled
        }
        // As with the comm group, this reapplies the Firestore fields' enabled state from the
        // stored flag on each emission.
        settingsActivity.setFirestoreFieldsEnabled(firestoreEnabled)
        if (!settingsActivity.editFirestoreCollection.hasFocus() && settingsActivity.editFirestoreCollection.text.toString() != firestoreCollection) {
            settingsActivity.editFirestoreCollection.setText(firestoreCollection)
        }
        // Zero or negative means no sync is recorded. A positive value is epoch milliseconds shown
        // in the device's time zone: 86400000 in a UTC zone becomes 1970-01-02 00:00:00.
        if (lastSync > 0L) {
            val last = LocalDateTime.ofInstant(Instant.ofEpochMilli(lastSync), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
            // Comparing the formatted text first skips setting the view again when the time shown
            // is unchanged.
            if (settingsActivity.textLastSync.text.toString() != last) {
                settingsActivity.textLastSync.text = last
            }
        } else {
            // This branch sets the "never" string on every emission, with no check against the
            // current text.
            settingsActivity.textLastSync.setText(R.string.last_sync_never)
        }
    }

}
