package com.talvatro.pricereader.ui

// Appends the string to the combined settings array.
internal suspend fun appendBase11(os: Array<Any?>, s: String): Array<Any?> = os + s
