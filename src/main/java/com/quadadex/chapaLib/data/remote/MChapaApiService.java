/*
 * Declares the Retrofit endpoints for initializing, verifying and looking up transactions, listing
 * banks, creating subaccounts and starting transfers. Each path resolves against the base URL of
 * whichever Retrofit instance creates the service, and each method returns a Call that runs only
 * when it is executed or enqueued.
 */
package com.quadadex.chapaLib.data.remote;

import retrofit2.Call;
import retrofit2.Response;

import com.quadadex.chapaLib.models.ChapaPostData;
import com.quadadex.chapaLib.models.ChapaResponse;
import com.quadadex.chapaLib.models.CreateSubAccountResponse;
import com.quadadex.chapaLib.models.GetBanksResponse;
import com.quadadex.chapaLib.models.InitTransferResponse;
import com.quadadex.chapaLib.models.MChapaPayment;
import com.quadadex.chapaLib.models.MChapaPostData;
import com.quadadex.chapaLib.models.MChapaResponse;
import com.quadadex.chapaLib.models.MGChapaPayment;
import com.quadadex.chapaLib.models.MGChapaPostData;
import com.quadadex.chapaLib.models.SubAccount;
import com.quadadex.chapaLib.models.Transfer;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MChapaApiService {

    /**
     * The fixed mode=test query is part of the relative URL, so it is sent on every call.
     */
    @GET("chapa.php?mode=test")
    Call<Response<ChapaResponse>> getOnlineDatas();

    /**
     * The three initialize methods share one path and differ only in body type and result type.
     */
    @POST("transaction/initialize")
    Call<MGChapaPayment> initializeMobilePaymentG(@Body MGChapaPostData mgChapaPostData);

    @POST("transaction/initialize")
    Call<MChapaPayment> initializeMobilePaymentC(@Body ChapaPostData chapaPostData);

    @POST("transaction/initialize")
    Call<MChapaPayment> initializeMobilePayment(@Body MChapaPostData mChapaPostData);

    /**
     * Retrofit URL-encodes txnRef into {txRef}. This method and verifyTransaction hit the same
     * path and differ only in the model the body is decoded into.
     */
    @GET("transaction/verify/{txRef}")
    Call<ChapaResponse> getTransaction(@Path("txRef") String txnRef);

    @GET("transaction/verify/{txRef}")
    Call<MChapaResponse> verifyTransaction(@Path("txRef") String txnRef);

    @GET("banks")
    Call<GetBanksResponse> getListOfSupportedBanks();

    @POST("subaccount")
    Call<CreateSubAccountResponse> createSubAccount(@Body SubAccount subAccount);

    @POST("transfers")
    Call<InitTransferResponse> initTransfer(@Body Transfer transfer);
}
