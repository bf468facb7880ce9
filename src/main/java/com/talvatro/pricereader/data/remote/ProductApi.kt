/*
 * Declares a Retrofit GET for prices that sends a DOLAPIKEY header and a parameters query.
 */
package com.talvatro.pricereader.data.remote

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ProductApi {
    @GET("apiclient/prices")
    suspend fun getPrices(
        @Header("DOLAPIKEY") apiKey: String,
        @Query("parameters") parameters: String
    ): CatalogueResponse
}
