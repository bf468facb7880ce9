/*
 * Persists the position of the given settings tab through the settings store.
 */
package com.talvatro.pricereader.ui

import com.google.android.material.tabs.TabLayout

internal suspend fun SettingsActivity.saveSettingsTab(tab: TabLayout.Tab) {
    settings.saveSettingsLastTab(tab.position)
}
