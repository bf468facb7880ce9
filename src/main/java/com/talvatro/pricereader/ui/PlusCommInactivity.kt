package com.talvatro.pricereader.ui

/**
 * Copies every element, so each call takes time linear in values.size.
 */
internal suspend fun plusInt15(values: Array<Any>, item: Int): Array<Any> = values + item
