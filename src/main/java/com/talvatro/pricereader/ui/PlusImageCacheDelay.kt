package com.talvatro.pricereader.ui

/**
 * A five-element settingsArrayOf result becomes six elements here, with item at index 5.
 */
internal suspend fun plusImageCacheDelay(values: Array<Any>, item: Int): Array<Any> = values + item
