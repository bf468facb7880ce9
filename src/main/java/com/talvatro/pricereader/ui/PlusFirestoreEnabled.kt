/*
 * Appends the Boolean, stored boxed in the Any array, after every existing element.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusFirestoreEnabled(values: Array<Any>, item: Boolean): Array<Any> = values + item
