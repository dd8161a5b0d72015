/*
 * Builds Retrofit instances whose OkHttpClient adds a bearer Authorization header from the given
 * token and an Accept-Encoding header to every request, then logs the exchange. The getClient
 * variants convert bodies with Gson, against either the fixed v1 base URL or a URL the caller
 * supplies, while getClientMoshi converts with Moshi. Each call builds a fresh converter, logging
 * interceptor and OkHttpClient, so the returned instances share nothing.
 */
package com.quadadex.chapaLib.data.remote;

import retrofit2.Retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.moshi.Moshi;

import retrofit2.converter.gson.GsonConverterFactory;

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

public class MChapaApiClientBuilder {

    /**
     * The header lambda captures the token and sends "Bearer " plus the token on every request
     * made through the returned instance.
     */
    public static Retrofit getClient(String token) {

        Gson gson = new GsonBuilder().create();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Interceptors run in the order they are added, so the logging interceptor sees the
        // request after both headers are attached.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Accept-Encoding", "application/json")
                        .build()))
                .addInterceptor(interceptor)
                .build();

        // Any exception from the builder, such as a base URL that Retrofit rejects, is rethrown as
        // a RuntimeException that keeps the original as its cause.
        try {
           Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.chapa.co/v1/")
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson)).build();
           return retrofit;
        }catch(Exception e){
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    public static Retrofit getClient(String url, String token) {

        Gson gson = new GsonBuilder().create();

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
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        return retrofit;
    }

    /**
     * Builds the same client as getClient(url, token) but returns only the string form of the
     * Retrofit object. Building it sends no request.
     */
    public static String getResult(String url, String token) {

        Gson gson = new GsonBuilder().create();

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
                .addConverterFactory(GsonConverterFactory.create(gson)).build();

        return retrofit.toString();
    }

    /**
     * Uses the same headers and fixed base URL as getClient(token), but converts bodies with
     * Moshi. KotlinJsonAdapterFactory lets Moshi map Kotlin classes through reflection. Builder
     * errors are not wrapped here.
     */
    public static Retrofit getClientMoshi(String token) {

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

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.chapa.co/v1/")
                .client(httpClient)
                .addConverterFactory(retrofit2.converter.moshi.MoshiConverterFactory.create(moshi)).build();

        return retrofit;
    }

}
