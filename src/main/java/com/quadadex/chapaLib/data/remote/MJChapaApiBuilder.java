package com.quadadex.chapaLib.data.remote;

import c6.u_2;

import com.squareup.moshi.Moshi;

import e6.a_2;

import l2.b_2;

import l5.c0_2;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * This is the client factory MChapa uses. The token is attached as an Authorization Bearer header
 * on every request.
 */
public class MJChapaApiBuilder {

    public static u_2 getClient(String token) {

        Moshi moshi = new Moshi.Builder()
                .b(new b_2()).build();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.e(HttpLoggingInterceptor.Level.BASIC);

        // The header interceptor runs before logging, so logged requests already include both
        // headers.
        c0_2 httpClient = new c0_2.a_2()
                .a(chain -> chain.a(chain.b().h()
                        .a("Authorization", "Bearer " + token)
                        .a("Accept-Encoding", "application/json")
                        .b()))
                .a(interceptor)
                .b();


        try {
            u_2 retrofit = new u_2.b_2().b("https://api.chapa.co/v1/")
                    .f(httpClient)
                    .a(a_2.f(moshi)).d();

            return retrofit;
        }catch(Exception e){
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    public static u_2 getClient(String url, String token) {

        Moshi moshi = new Moshi.Builder()
                .b(new b_2()).build();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.e(HttpLoggingInterceptor.Level.BASIC);

        c0_2 httpClient = new c0_2.a_2()
                .a(chain -> chain.a(chain.b().h()
                        .a("Authorization", "Bearer " + token)
                        .a("Accept-Encoding", "application/json")
                        .b()))
                .a(interceptor)
                .b();

        // url is taken as given, and a missing trailing "/" drops its last path segment when
        // service paths resolve.
        u_2 retrofit = new u_2.b_2().b(url)
                .f(httpClient)
                .a(a_2.f(moshi)).d();

        return retrofit;
    }

    public static u_2 getClientG(String token) {

        Moshi moshi = new Moshi.Builder()
                .b(new b_2()).build();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.e(HttpLoggingInterceptor.Level.BASIC);

        c0_2 httpClient = new c0_2.a_2()
                .a(chain -> chain.a(chain.b().h()
                        .a("Authorization", "Bearer " + token)
                        .a("Accept-Encoding", "application/json")
                        .b()))
                .a(interceptor)
                .b();


        try {
            // Same host and headers as getClient(token), but built with a different converter
            // factory.
            u_2 retrofit = new u_2.b_2().b("https://api.chapa.co/v1/")
                    .f(httpClient)
                    .a(d6.a_2.f()).d();

            return retrofit;
        }catch(Exception e){
            throw new RuntimeException(e.getMessage(), e);
        }

    }

}
