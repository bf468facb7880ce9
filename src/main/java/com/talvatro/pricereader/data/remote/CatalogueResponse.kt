/*
 * Models the catalogue JSON reply, mapping its fields to products via Moshi.
 */
package com.talvatro.pricereader.data.remote

import com.squareup.moshi.Json

data class CatalogueResponse(
    @Json(name = "finished") val finished: Boolean,
    @Json(name = "products") val products: List<ApiProduct>
)
