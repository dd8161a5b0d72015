package com.quadadex.chapaLib.data.remote;

import c6.u_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.moshi.Moshi;

import d6.a_2;

import l2.b_2;

import l5.c0_2;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Gson-based counterpart of MJChapaApiBuilder. Every client it builds sends the token as "Bearer
 * <token>" on each request.
 */
public class MChapaApiClientBuilder {

    public static u_2 getClient(String token) {

        Gson gson = new GsonBuilder().create();

        // BASIC keeps the Authorization header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.e(HttpLoggingInterceptor.Level.BASIC);

        // The header interceptor is added before the logging one, so the logged request already
        // carries both headers.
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
                    .a(a_2.g(gson)).d();
           return retrofit;
        }catch(Exception e){
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    public static u_2 getClient(String url, String token) {

        Gson gson = new GsonBuilder().create();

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

        // url is used as given, and relative service paths resolve against it. It needs a trailing
        // "/" to keep its last path segment.
        u_2 retrofit = new u_2.b_2().b(url)
                .f(httpClient)
                .a(a_2.g(gson)).d();

        return retrofit;
    }

    public static String getResult(String url, String token) {

        Gson gson = new GsonBuilder().create();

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

        u_2 retrofit = new u_2.b_2().b(url)
                .f(httpClient)
                .a(a_2.g(gson)).d();

        // Returns only the string form of the built client object.
        return retrofit.toString();
    }

    public static u_2 getClientMoshi(String token) {

        Moshi moshi = new Moshi.Builder()
                .a(new b_2()).build();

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

        // Uses the same base URL as getClient(token), with a Moshi converter in place of Gson.
        u_2 retrofit = new u_2.b_2().b("https://api.chapa.co/v1/")
                .f(httpClient)
                .a(e6.a_2.f(moshi)).d();

        return retrofit;
    }

}
