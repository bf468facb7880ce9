package com.talvatro.pricereader.ui

/**
 * A five-element tuple5 result becomes six elements here, with item at index 5.
 */
internal suspend fun plusInt6(values: Array<Any>, item: Int): Array<Any> = values + item
