/*
 * Checks that required payment fields are present through three overloads, one per post data type,
 * each running identical checks in the same order. The first failing field stops the run with a
 * RuntimeException wrapping a descriptive exception. Callers therefore never see false: a call
 * either returns true or throws. Wrapping lets the checked MChapaException escape methods that
 * declare no exceptions.
 */
package com.quadadex.chapaLib.util;

import com.quadadex.chapaLib.models.ChapaPostData;
import com.quadadex.chapaLib.models.MChapaPostData;
import com.quadadex.chapaLib.models.MGChapaPostData;

public class MChapaValidator {
    /**
     * Order matters: with both email and currency blank, only "Email is required" is reported.
     */
    public static boolean isValid(ChapaPostData chapaData){
        // trim() makes whitespace-only values count as missing, so "  " fails. A null value throws
        // NullPointerException here instead of the wrapped message.
        if (chapaData.getEmail().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Email is required"));
        }
        if (chapaData.getFirstName().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("First Name is required"));
        }
        if (chapaData.getLastName().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Last Name is required"));
        }
        if (chapaData.getTxRef().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Transaction is required"));
        }
        if (chapaData.getCurrency().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Currency is required"));
        }
        // Zero and negative amounts are rejected, so the amount must be strictly positive. This
        // check wraps ChapaException rather than MChapaException.
        if (chapaData.getAmount() <= 0) {
            throw new RuntimeException(new ChapaException("Amount is required"));
        }
        return true;
    }
    /**
     * Same checks and messages as the overload above, for MChapaPostData.
     */
    public static boolean isValid(MChapaPostData chapaData){
        if (chapaData.getEmail().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Email is required"));
        }
        if (chapaData.getFirstName().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("First Name is required"));
        }
        if (chapaData.getLastName().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Last Name is required"));
        }
        if (chapaData.getTxRef().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Transaction is required"));
        }
        if (chapaData.getCurrency().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Currency is required"));
        }
        if (chapaData.getAmount() <= 0) {
            throw new RuntimeException(new ChapaException("Amount is required"));
        }
        return true;
    }
    /**
     * Same checks and messages again, for MGChapaPostData.
     */
    public static boolean isValid(MGChapaPostData chapaData){
        if (chapaData.getEmail().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Email is required"));
        }
        if (chapaData.getFirstName().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("First Name is required"));
        }
        if (chapaData.getLastName().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Last Name is required"));
        }
        if (chapaData.getTxRef().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Transaction is required"));
        }
        if (chapaData.getCurrency().trim().isEmpty()) {
            throw new RuntimeException(new MChapaException("Currency is required"));
        }
        if (chapaData.getAmount() <= 0) {
            throw new RuntimeException(new ChapaException("Amount is required"));
        }
        return true;
    }
}
