/*
 * Builds a new array of size values.size + 1 that ends with the String item.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusFirestoreCollection(values: Array<Any>, item: String): Array<Any> = values + item
