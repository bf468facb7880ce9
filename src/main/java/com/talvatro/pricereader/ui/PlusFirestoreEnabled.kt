package com.talvatro.pricereader.ui

/**
 * The Boolean is stored boxed, so readers must cast it back.
 */
internal suspend fun plusBoolean16(values: Array<Any>, item: Boolean): Array<Any> = values + item
