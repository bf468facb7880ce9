package com.talvatro.pricereader.ui

/**
 * Array.plus allocates a fresh array of size values.size + 1.
 */
internal suspend fun plusBoolean8(values: Array<Any>, item: Boolean): Array<Any> = values + item
