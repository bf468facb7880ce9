package com.talvatro.pricereader.ui

/**
 * Fixed positions: 0 baseUrl, 1 token, 2 refreshMinutes, 3 syncLimit, 4 lastSyncMillis (a Long).
 */
internal suspend fun settingsArrayOf(
    baseUrl: String,
    token: String,
    refreshMinutes: Int,
    syncLimit: Int,
    lastSyncMillis: Long
): Array<Any> = arrayOf(baseUrl, token, refreshMinutes, syncLimit, lastSyncMillis)
