package com.talvatro.pricereader.ui

/**
 * Fixed positions: 0 first, 1 second, 2 number, 3 otherNumber, 4 big (a Long).
 */
internal suspend fun tuple5(
    first: String,
    second: String,
    number: Int,
    otherNumber: Int,
    big: Long
): Array<Any> = arrayOf(first, second, number, otherNumber, big)
