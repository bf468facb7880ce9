/*
 * Appends the Int item at the end, so for a three-element values array it lands at index 3.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusCommInactivity(values: Array<Any>, item: Int): Array<Any> = values + item
