package com.quadadex.chapaLib;

import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.quadadex.chapaLib.data.remote.MChapaApiService;
import com.quadadex.chapaLib.data.remote.MJChapaApiBuilder;
import com.quadadex.chapaLib.models.Bank;
import com.quadadex.chapaLib.models.ChapaPostData;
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
import com.quadadex.chapaLib.util.MChapaValidator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Each request method rethrows an IOException as a RuntimeException with the IOException kept as
 * cause. A non-success status becomes a RuntimeException carrying the response's errorBody() value.
 */
public class MChapa {

    private final MChapaApiService chapaApiService;

    /**
     * Cleared by initializeJ, set by its response callback, and read by getChapaPayment. It stays
     * null until a successful response is stored.
     */
    MChapaPayment chapaInitResult = null;

    public MChapa(String apiKey) {
        // Every request from this instance goes through MJChapaApiBuilder's client, so the Bearer
        // token and base URL are fixed per instance.
        this.chapaApiService = MJChapaApiBuilder.getClient(apiKey).create(MChapaApiService.class);
    }

    /**
     * @return an Object of a type MGChapaPayment as a payment, or null if the data is invalid
     */
    public MGChapaPayment initializeMG(MGChapaPostData postData)  {
        MGChapaPayment chapaResult = null;

            // Invalid data skips the request, and the method returns null rather than throwing.
            if (MChapaValidator.isValid(postData)) {

                try {
                    Response<MGChapaPayment> gChapaPaymentApiResponse = chapaApiService.initializeMobilePaymentG(postData).execute();

                    if (gChapaPaymentApiResponse.isSuccessful()) {
                        chapaResult =  gChapaPaymentApiResponse.body();
                    } else {
                        throw new RuntimeException("Error: Unsuccessfull Response " + gChapaPaymentApiResponse.errorBody());
                    }

                } catch (IOException e) {
                    throw new RuntimeException(e.getMessage(), e);
                }

            }

            return chapaResult;

    }

    /**
     * @return an Object of a type MChapaResponse
     */
    public MChapaResponse getTransaction(final String txRef) {
        // Sends the same request as verifyTransaction.
        try {
            Response<MChapaResponse> chapaResult = chapaApiService.verifyTransaction(txRef).execute();

            if (chapaResult.isSuccessful()) {
                return  chapaResult.body();
            }
            else{
                throw new RuntimeException("Error: " + chapaResult.errorBody());
            }

        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Verify the payment for the given transaction reference.
     *
     * @return an Object of a type MChapaResponse
    */
    public MChapaResponse verifyTransaction(final String txRef) {
        try {
            Response<MChapaResponse> chapaResult = chapaApiService.verifyTransaction(txRef).execute();

            if (chapaResult.isSuccessful()) {
                return  chapaResult.body();
            }
            else{
                throw new RuntimeException("Error: " + chapaResult.errorBody());
            }

        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     *        Initialize a transaction so that the customer can make the payment
     *
     *        @return an Object of a type MChapaPayment as a payment, or null if the data is invalid
     */
    public MChapaPayment initialize(MChapaPostData postData) {
        // A Looper is prepared only where this thread has none, so repeated calls on one thread work.
        if (Looper.myLooper() == null) Looper.prepare();
        MChapaPayment chapaResult = null;

        if (MChapaValidator.isValid(postData)) {

            try {
                Response<MChapaPayment> chapaPaymentApiResponse = chapaApiService.initializeMobilePayment(postData).execute();

                if (chapaPaymentApiResponse.isSuccessful()) {
                    chapaResult =  chapaPaymentApiResponse.body();
                } else {
                    throw new RuntimeException("Error: Unsuccessfull Response " + chapaPaymentApiResponse.errorBody());
                }

            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }

        }

        return chapaResult;
    }

    public MChapaPayment initializeC(ChapaPostData postData) throws IOException {
        // This also prepares a Looper where the thread has none. Unlike initialize, it doesn't check
        // the status, lets IOException reach the caller unwrapped, and returns body() as is.
        if (Looper.myLooper() == null) Looper.prepare();
        MChapaPayment chapaResult = null;

        if (MChapaValidator.isValid(postData)) {

            return  chapaApiService.initializeMobilePaymentC(postData).execute().body();

        }
        return chapaResult;
    }

    public void initializeJ(MChapaPostData postData) {
        if (MChapaValidator.isValid(postData)) {


            // On success the callback stores the payment in chapaInitResult. Failures and
            // non-success statuses leave it null, so an earlier payment isn't taken for this one.
            chapaInitResult = null;
            chapaApiService.initializeMobilePayment(postData).enqueue(new Callback<MChapaPayment>() {
                @Override
                public void onFailure(Call<MChapaPayment> call, Throwable throwable) {
                    chapaInitResult = null;

                }

                @Override
                public void onResponse(Call<MChapaPayment> call, Response<MChapaPayment> chapaPayment) {
                    if (chapaPayment.isSuccessful()) {
                        chapaInitResult =  chapaPayment.body();
                    } else {
                        chapaInitResult = null;
                    }

                }

            } );


        }
    }

    public String getFormattedTxRef(){
        // "txRef_" plus a 36-character random UUID gives a 42-character reference, new on every
        // call.
        return "txRef_" + UUID.randomUUID().toString();
    }

    public MChapaPayment getChapaPayment(){
        return chapaInitResult;
    }

    /**
     * @return the list of supported banks, or an empty list if the response has no body
     */
    public List<Bank> getListOfBanks() {
        try {
            Response<GetBanksResponse> response =
                    chapaApiService.getListOfSupportedBanks().execute();

            if (response.isSuccessful()) {
                GetBanksResponse result = response.body();
                // A missing body yields an immutable empty list instead of null.
                return result!= null ? result.getData(): Collections.emptyList();

            }
            else {
                throw new RuntimeException("Error: " + response.errorBody());
            }


        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * @return an Object of a type CreateSubAccountResponse
     */
    public CreateSubAccountResponse createSubAccount(SubAccount subAccount) {
        try {
            Response<CreateSubAccountResponse> response = chapaApiService.createSubAccount(subAccount).execute();

            if (response.isSuccessful()) {
                return response.body();
            }
            else {
                throw new RuntimeException("Error: " + response.errorBody());
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Initiate a transfer.
     *
     * @return an Object of a type InitTransferResponse
     */
    public InitTransferResponse initTransfer(Transfer transfer) {
        try {
            Response<InitTransferResponse> response = chapaApiService.initTransfer(transfer).execute();

            if (response.isSuccessful()) {
                return response.body();
            }
            else {
                throw new RuntimeException("Error: " + response.errorBody());
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
