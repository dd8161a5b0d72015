/*
 * Builds Retrofit clients for a JSON API that send a bearer token on every request. Each function
 * builds its own Moshi instance, an OkHttp client and a Retrofit builder, and nothing is cached,
 * so every call makes a new client. The first function uses the built-in base URL and wraps
 * builder failures in RuntimeException. The second takes the base URL from the caller and lets
 * failures propagate. The third builds the same client and returns its string form.
 */
package com.quadadex.chapaLib.data.remote

import retrofit2.Retrofit
import com.squareup.moshi.Moshi
import retrofit2.converter.moshi.MoshiConverterFactory
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

object ChapaApiClientBuilder {
    /**
     * Retrofit requires a base URL ending in a slash, and relative endpoint paths resolve against
     * it.
     */
    private const val DEFAULT_URL = "https://api.chapa.co/v1/"

    fun getClient(secretKey: String): Retrofit {
        // KotlinJsonAdapterFactory lets Moshi map Kotlin classes by reflection, so models need no
        // generated adapters.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        val authInterceptor = Interceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $secretKey")
                    .addHeader("Accept-Encoding", "application/json")
                    .build()
            )
        }

        // This interceptor is added after the auth interceptor, so the requests it logs already
        // carry the Authorization header, and redactHeader masks that header's value in the log.
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Authorization")

        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(interceptor)
            .build()

        try {
            return Retrofit.Builder()
                .baseUrl(DEFAULT_URL)
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
        } catch (e: Exception){
            // The original exception is kept as the cause, so callers can still see Retrofit's
            // reason.
            throw RuntimeException(e.message, e)
        }
    }

    /**
     * If url lacks a trailing slash, baseUrl throws IllegalArgumentException, which reaches the
     * caller unwrapped.
     */
    fun getClient(url: String, secretKey: String): Retrofit {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        val authInterceptor = Interceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $secretKey")
                    .addHeader("Accept-Encoding", "application/json")
                    .build()
            )
        }

        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Authorization")

        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(interceptor)
            .build()

        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }

    /**
     * Builds the same client as the two-argument getClient but returns the Retrofit object's
     * toString() instead of the object.
     */
    fun getResult(url: String, secretKey: String): String{
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        val authInterceptor = Interceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $secretKey")
                    .addHeader("Accept-Encoding", "application/json")
                    .build()
            )
        }

        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Authorization")

        val client = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(interceptor)
            .build()

        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .toString()
    }
}
