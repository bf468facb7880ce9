package com.talvatro.pricereader.ui

// Appends the flag to the combined settings array.
internal suspend fun appendDisableAutoKeyboard(values: Array<Any?>, item: Boolean): Array<Any?> = values + item
