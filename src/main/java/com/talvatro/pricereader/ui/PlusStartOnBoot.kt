/*
 * Appends a Boolean, so an empty values array yields a one-element result holding it.
 */
package com.talvatro.pricereader.ui

internal suspend fun plusStartOnBoot(values: Array<Any>, item: Boolean): Array<Any> = values + item
