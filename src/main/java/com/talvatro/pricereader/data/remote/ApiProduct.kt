package com.talvatro.pricereader.data.remote

import com.squareup.moshi.Json

/**
 * DTO de producto del catálogo.
 */
data class ApiProduct(
    @Json(name = "id") val id: String,
    @Json(name = "ref") val code: String,
    @Json(name = "label") val name: String,
    // Valores opcionales recibidos como texto
    @Json(name = "price") val price: String?,
    @Json(name = "image") val image: String?,
    @Json(name = "date_price") val datePrice: String?
)
