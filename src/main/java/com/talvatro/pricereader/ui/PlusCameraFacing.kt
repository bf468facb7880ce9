/*
 * Returns a new array one element longer, with the Int item appended last.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusCameraFacing(values: Array<Any>, item: Int): Array<Any> = values + item
