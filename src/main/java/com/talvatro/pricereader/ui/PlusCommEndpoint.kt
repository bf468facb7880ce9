/*
 * Copies values into a new array and puts the String item last.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusCommEndpoint(values: Array<Any>, item: String): Array<Any> = values + item
