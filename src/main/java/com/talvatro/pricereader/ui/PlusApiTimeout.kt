package com.talvatro.pricereader.ui

/**
 * Same append as plusInt6, and the input array is never modified in place.
 */
internal suspend fun plusInt6a(values: Array<Any>, item: Int): Array<Any> = values + item
