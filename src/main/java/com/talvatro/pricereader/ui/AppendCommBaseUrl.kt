package com.talvatro.pricereader.ui

// Appends the string to the combined settings array.
internal suspend fun appendCommBaseUrl(values: Array<Any?>, item: String): Array<Any?> = values + item
