package com.talvatro.pricereader.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {

    /**
     * Construye el cliente Retrofit contra el backend usando la URL base
     * recibida por parámetro.
     */
    fun createProductApi(baseUrl: String, timeoutSec: Int, enableHttpLogging: Boolean): ProductApi {
        // Zero or negative values become 1 second, since OkHttp treats 0 as no timeout and rejects
        // negatives.
        val timeout = timeoutSec.toLong().coerceAtLeast(1L)

        // callTimeout caps the whole call, so its total time stays within the timeout even when
        // each phase is under it.
        val okHttp = OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .writeTimeout(timeout, TimeUnit.SECONDS)
            .callTimeout(timeout, TimeUnit.SECONDS)
            .apply {
                if (enableHttpLogging) {
                    val logging = HttpLoggingInterceptor().apply {
                        // BODY logs full request and response bodies. Redacted headers still
                        // appear, but with their values hidden.
                        level = HttpLoggingInterceptor.Level.BODY
                        // Evitar exponer credenciales en logs del dispositivo
                        redactHeader("DOLAPIKEY")
                        redactHeader("Authorization")
                        redactHeader("Cookie")
                        redactHeader("Set-Cookie")
                    }
                    addInterceptor(logging)
                }
            }
            .build()

        // The reflection adapter honours Kotlin nullability, so a missing non-null field fails
        // parsing instead of yielding null.
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

        val retrofit = Retrofit.Builder()
            // Retrofit requiere que la base URL termine con "/"
            .baseUrl(baseUrl.ensureEndsWithSlash())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(okHttp)
            .build()

        return retrofit.create(ProductApi::class.java)
    }
}

/**
 * Normaliza una URL base para que Retrofit la acepte (debe terminar en "/").
 */
private fun String.ensureEndsWithSlash(): String =
    if (endsWith("/")) this else "$this/"
