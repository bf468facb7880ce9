/*
 * Copies values and places the String item at index values.size of the result.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusWebReaderUrl(values: Array<Any>, item: String): Array<Any> = values + item
