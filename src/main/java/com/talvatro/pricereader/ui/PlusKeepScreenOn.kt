/*
 * Returns a copy of values with the Boolean item added at the final index.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusKeepScreenOn(values: Array<Any>, item: Boolean): Array<Any> = values + item
