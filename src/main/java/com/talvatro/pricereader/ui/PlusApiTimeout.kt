package com.talvatro.pricereader.ui

/**
 * Same append as plusImageCacheDelay, and the input array is never modified in place.
 */
internal suspend fun plusApiTimeout(values: Array<Any>, item: Int): Array<Any> = values + item
