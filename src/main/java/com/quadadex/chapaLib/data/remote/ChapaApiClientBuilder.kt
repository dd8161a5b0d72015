package com.quadadex.chapaLib.data.remote

import c6.u_2
import com.squareup.moshi.Moshi
import e6.a_2
import l2.b_2
import l5.c0_2
import l5.z_2
import okhttp3.logging.HttpLoggingInterceptor

object ChapaApiClientBuilder {
    private const val DEFAULT_URL = "https://api.chapa.co/v1/"

    fun getClient(secretKey: String): u_2 {
        val moshi = Moshi.Builder().add(b_2()).build()

        // The secret key is captured here, so every request sent through this client carries it as
        // a bearer token.
        val authInterceptor = z_2 { chain ->
            chain.a(
                chain.b().h()
                    .a("Authorization", "Bearer $secretKey")
                    .a("Accept-Encoding", "application/json")
                    .b()
            )
        }

        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        // BODY level logs headers and full bodies, so the Authorization value is masked to keep
        // the secret key out of the logs; request and response bodies are still logged.
        interceptor.redactHeader("Authorization")

        val client = c0_2.a_2()
            .a(authInterceptor)
            .a(interceptor)
            .b()

        try {
            return u_2.b_2()
                .b(DEFAULT_URL)
                .f(client)
                .a(a_2.f(moshi))
                .d()
        } catch (e: Exception){
            // Any failure while building is rethrown as an unchecked exception with the same
            // message, keeping the original as its cause.
            throw RuntimeException(e.message, e)
        }
    }

    /**
     * Same setup, but the caller supplies the base URL and build failures are not wrapped.
     */
    fun getClient(url: String, secretKey: String): u_2 {
        val moshi = Moshi.Builder().add(b_2()).build()

        val authInterceptor = z_2 { chain ->
            chain.a(
                chain.b().h()
                    .a("Authorization", "Bearer $secretKey")
                    .a("Accept-Encoding", "application/json")
                    .b()
            )
        }

        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Authorization")

        val client = c0_2.a_2()
            .a(authInterceptor)
            .a(interceptor)
            .b()

        return u_2.b_2()
            .b(url)
            .f(client)
            .a(a_2.f(moshi))
            .d()
    }

    fun getResult(url: String, secretKey: String): String{
        val moshi = Moshi.Builder().add(b_2()).build()

        val authInterceptor = z_2 { chain ->
            chain.a(
                chain.b().h()
                    .a("Authorization", "Bearer $secretKey")
                    .a("Accept-Encoding", "application/json")
                    .b()
            )
        }

        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Authorization")

        val client = c0_2.a_2()
            .a(authInterceptor)
            .a(interceptor)
            .b()

        return u_2.b_2()
            .b(url)
            .f(client)
            .a(a_2.f(moshi))
            .d()
            .toString()
    }
}
