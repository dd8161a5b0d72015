package com.quadadex.chapaLib.data.remote;

import c6.b_2;
import c6.t_2;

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

import f6.a_2;
import f6.f_2;
import f6.o_2;
import f6.s_2;

/**
 * All paths are relative to the client's base URL; a leading "/" would replace the base path.
 */
public interface MChapaApiService {

    /**
     * The query string is fixed in the path, so every call sends mode=test.
     */
    @f_2("chapa.php?mode=test")
    b_2<t_2<ChapaResponse>> getOnlineDatas();

    /**
     * The three initialize methods share one path and differ only in body type and result
     * wrapping; this one's result sits one level deeper.
     */
    @o_2("transaction/initialize")
    b_2<t_2<MGChapaPayment>> initializeMobilePaymentG(@a_2 MGChapaPostData mgChapaPostData);

    @o_2("transaction/initialize")
    b_2<MChapaPayment> initializeMobilePaymentC(@a_2 ChapaPostData chapaPostData);

    @o_2("transaction/initialize")
    b_2<MChapaPayment> initializeMobilePayment(@a_2 MChapaPostData mChapaPostData);

    /**
     * Same URL as verifyTransaction, parsed into ChapaResponse instead of MChapaResponse; txnRef
     * fills {txRef}.
     */
    @f_2("transaction/verify/{txRef}")
    b_2<ChapaResponse> getTransaction(@s_2("txRef") String txnRef);

    @f_2("transaction/verify/{txRef}")
    b_2<MChapaResponse> verifyTransaction(@s_2("txRef") String txnRef);

    @f_2("banks")
    b_2<t_2<GetBanksResponse>> getListOfSupportedBanks();

    @o_2("subaccount")
    b_2<t_2<CreateSubAccountResponse>> createSubAccount(@a_2 SubAccount subAccount);

    @o_2("transfers")
    b_2<t_2<InitTransferResponse>> initTransfer(@a_2 Transfer transfer);
}
