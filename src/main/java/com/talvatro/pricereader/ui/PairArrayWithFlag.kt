package com.talvatro.pricereader.ui

/**
 * Empareja un arreglo de valores con un indicador booleano.
 */
internal suspend fun pairArrayWithFlag(
    values: Array<Any?>,
    flag: Boolean,
): Pair<Array<Any?>, Boolean> = values to flag
