package com.quadadex.chapaLib;

import android.os.Looper;

import c6.b_2;
import c6.d_2;
import c6.t_2;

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
 * cause. A non-success status becomes a RuntimeException carrying the response's e() value.
 */
public class MChapa {

    private final MChapaApiService chapaApiService;

    /**
     * Set only by the initializeJ response callback, and read by getChapaPayment and by
     * initializeJ's final check. It stays null until a successful response is stored.
     */
    MChapaPayment chapaInitResult = null;

    public MChapa(String API_KEY) {
        // Every request from this instance goes through MJChapaApiBuilder's client, so the Bearer
        // token and base URL are fixed per instance.
        this.chapaApiService = MJChapaApiBuilder.getClient(API_KEY).b(MChapaApiService.class);
    }

    /**
     * @return an Object of a type MGChapaPayment as a payment, or null if the data is invalid
     */
    public MGChapaPayment initializeMG(MGChapaPostData chapaResponseData)  {
        MGChapaPayment chapaResult = null;

            // Invalid data skips the request, and the method returns null rather than throwing.
            if (MChapaValidator.isValid(chapaResponseData)) {

                try {
                    // This endpoint's service type wraps the result one level deeper than
                    // initialize, so a() unwraps it before d() is checked.
                    t_2<MGChapaPayment> gChapaPaymentApiResponse = chapaApiService.initializeMobilePaymentG(chapaResponseData).e().a();

                    if (gChapaPaymentApiResponse.d()) {
                        chapaResult =  gChapaPaymentApiResponse.a();
                    } else {
                        throw new RuntimeException("Error: Unsuccessfull Response " + gChapaPaymentApiResponse.e());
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
        // Sends the same request as verifyTransaction but skips Looper.prepare, so it can run
        // repeatedly on one thread or on a thread that already has a Looper.
        try {
            t_2<MChapaResponse> chapaResult = chapaApiService.verifyTransaction(txRef).e();

            if (chapaResult.d()) {
                return  chapaResult.a();
            }
            else{
                throw new RuntimeException("Error: " + chapaResult.e());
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
        // Looper.prepare throws if this thread already has a Looper. That makes this method fail
        // on the main thread and on a second call from the same thread.
        Looper.prepare();

        try {
            t_2<MChapaResponse> chapaResult = chapaApiService.verifyTransaction(txRef).e();

            if (chapaResult.d()) {
                return  chapaResult.a();
            }
            else{
                throw new RuntimeException("Error: " + chapaResult.e());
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
    public MChapaPayment initialize(MChapaPostData chapaResponseData) {
        // The same Looper rule as verifyTransaction applies: one call per thread, and never on the
        // main thread.
        Looper.prepare();
        MChapaPayment chapaResult = null;

        if (MChapaValidator.isValid(chapaResponseData)) {

            try {
                t_2<MChapaPayment> chapaPaymentApiResponse = chapaApiService.initializeMobilePayment(chapaResponseData).e();

                if (chapaPaymentApiResponse.d()) {
                    chapaResult =  chapaPaymentApiResponse.a();
                } else {
                    throw new RuntimeException("Error: Unsuccessfull Response " + chapaPaymentApiResponse.e());
                }

            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }

        }

        return chapaResult;
    }

    public MChapaPayment initializeC(ChapaPostData chapaResponseData) throws IOException {
        // This also prepares a Looper. Unlike initialize, it doesn't check the status, lets
        // IOException reach the caller unwrapped, and returns a() as is.
        Looper.prepare();
        MChapaPayment chapaResult = null;

        if (MChapaValidator.isValid(chapaResponseData)) {

            return  chapaApiService.initializeMobilePaymentC(chapaResponseData).e().a();

        }
        return chapaResult;
    }

    public void initializeJ(MChapaPostData chapaResponseData) {
        if (MChapaValidator.isValid(chapaResponseData)) {


            // On success the callback stores the payment in chapaInitResult. Failures and
            // non-success statuses throw from inside the callback, not from this method.
            chapaApiService.initializeMobilePayment(chapaResponseData).n(new d_2<MChapaPayment>() {
                @Override
                public void onFailure(b_2<MChapaPayment> call, Throwable throwable) {
                    throw new RuntimeException("Failure Response "+ throwable.getMessage());

                }

                @Override
                public void onResponse(b_2<MChapaPayment> call, t_2<MChapaPayment> chapaPayment) {
                    if (chapaPayment.d()) {
                        chapaInitResult =  chapaPayment.a();
                    } else {
                        throw new RuntimeException("Error: Unsuccessfull Response " + chapaPayment.e());
                    }

                }

            } );


        }

        // Throws whenever no payment is stored, including when validation failed and nothing was
        // sent. A payment stored by an earlier call passes this check.
        if(chapaInitResult == null){
            throw new RuntimeException("Error: Unsuccessfull Response " );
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
            t_2<GetBanksResponse> listOfBanks =
                    chapaApiService.getListOfSupportedBanks().e().a();

            if (listOfBanks.d()) {
                GetBanksResponse result = listOfBanks.a();
                // A missing body yields an immutable empty list instead of null.
                return result!= null ? result.getData(): Collections.emptyList();

            }
            else {
                throw new RuntimeException("Error: " + listOfBanks.e());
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
            // createSubAccount and initTransfer use the same nested result type as the banks call,
            // so both unwrap with a() first.
            t_2<CreateSubAccountResponse> response = chapaApiService.createSubAccount(subAccount).e().a();

            if (response.d()) {
                return response.a();
            }
            else {
                throw new RuntimeException("Error: " + response.e());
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
            t_2<InitTransferResponse> response = chapaApiService.initTransfer(transfer).e().a();

            if (response.d()) {
                return response.a();
            }
            else {
                throw new RuntimeException("Error: " + response.e());
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
