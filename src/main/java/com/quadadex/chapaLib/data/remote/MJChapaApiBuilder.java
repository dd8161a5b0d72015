/*
 * Builds Retrofit instances whose OkHttpClient adds a bearer Authorization header from the token
 * and an Accept-Encoding header, then logs each exchange. MChapa's constructor gets its service
 * from getClient(token), so its requests use the fixed v1 base URL and Moshi conversion.
 * getClientG keeps that setup but converts bodies with a default Gson instance. Every call builds
 * new converters, interceptors and a new client.
 */
package com.quadadex.chapaLib.data.remote;

import retrofit2.Retrofit;

import com.squareup.moshi.Moshi;

import retrofit2.converter.moshi.MoshiConverterFactory;

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

public class MJChapaApiBuilder {

    /**
     * Moshi with KotlinJsonAdapterFactory maps Kotlin classes through reflection. Because the
     * header lambda captures the token, a null token is sent as "Bearer null".
     */
    public static Retrofit getClient(String token) {

        Moshi moshi = new Moshi.Builder()
                .add(new KotlinJsonAdapterFactory()).build();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Interceptors run in the order they are added, so logging happens after the headers are
        // attached.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Accept-Encoding", "application/json")
                        .build()))
                .addInterceptor(interceptor)
                .build();


        // Builder failures surface as a RuntimeException that wraps the original exception.
        try {
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.chapa.co/v1/")
                    .client(httpClient)
                    .addConverterFactory(MoshiConverterFactory.create(moshi)).build();

            return retrofit;
        }catch(Exception e){
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    public static Retrofit getClient(String url, String token) {

        Moshi moshi = new Moshi.Builder()
                .add(new KotlinJsonAdapterFactory()).build();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Accept-Encoding", "application/json")
                        .build()))
                .addInterceptor(interceptor)
                .build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(url)
                .client(httpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi)).build();

        return retrofit;
    }

    /**
     * The converter is GsonConverterFactory.create() with its own default Gson, so field mapping
     * follows Gson rules rather than Moshi's.
     */
    public static Retrofit getClientG(String token) {

        Moshi moshi = new Moshi.Builder()
                .add(new KotlinJsonAdapterFactory()).build();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Accept-Encoding", "application/json")
                        .build()))
                .addInterceptor(interceptor)
                .build();


        try {
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.chapa.co/v1/")
                    .client(httpClient)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();

            return retrofit;
        }catch(Exception e){
            throw new RuntimeException(e.getMessage(), e);
        }

    }

}
