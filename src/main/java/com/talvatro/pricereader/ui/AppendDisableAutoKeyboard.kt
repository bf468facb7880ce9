package com.talvatro.pricereader.ui

// Appends the flag to the combined settings array.
internal suspend fun appendBase10(os: Array<Any?>, z: Boolean): Array<Any?> = os + z
