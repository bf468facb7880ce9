package com.talvatro.pricereader.ui

/**
 * Appends item last, so an empty values yields a one-element array.
 */
internal suspend fun plusString13(values: Array<Any>, item: String): Array<Any> = values + item
