/*
 * Returns values plus one Int at the end, and the input array keeps its length.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusCommInterval(values: Array<Any>, item: Int): Array<Any> = values + item
