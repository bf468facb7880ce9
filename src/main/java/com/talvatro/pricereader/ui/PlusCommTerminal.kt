/*
 * Appends the String item as the new last element of a copied array.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusCommTerminal(values: Array<Any>, item: String): Array<Any> = values + item
