/*
 * Packs the enabled flag and email into the pair the report collector takes.
 */
package com.talvatro.pricereader.ui

internal fun syncReportPair(enabled: Boolean, email: String): Pair<Boolean, String> =
    Pair(enabled, email)
