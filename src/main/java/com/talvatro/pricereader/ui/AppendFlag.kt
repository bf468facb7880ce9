package com.talvatro.pricereader.ui

// Adds a switch state to the values collected so far.
internal fun appendFlag(values: Array<Any?>, flag: Boolean): Array<Any?> {
    // Array plus returns a new array one element longer and leaves the input array unchanged.
    return values + flag
}
