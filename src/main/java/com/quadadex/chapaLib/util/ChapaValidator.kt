/*
 * Checks a ChapaPostData before it is used, stopping at the first empty field and throwing rather
 * than returning false.
 */
package com.quadadex.chapaLib.util

import com.quadadex.chapaLib.models.ChapaPostData

class ChapaValidator {
    companion object{
        /**
         * Text fields are trimmed first, so values of only whitespace also fail, and the fields
         * are checked in a fixed order, so only the first failure is reported.
         */
        fun isValid(postData: ChapaPostData): Boolean {
            if (postData.email.trim().isEmpty())
                throw ChapaException("Email is required")
            else if (postData.firstName.trim().isEmpty())
                throw ChapaException("First Name is required")
            else if (postData.lastName.trim().isEmpty())
                throw ChapaException("Last Name is required")
            else if (postData.txRef.trim().isEmpty())
                throw ChapaException("Transaction is required")
            else if (postData.currency.trim().isEmpty())
                throw ChapaException("Currency is required")
            else if (postData.amount <= 0.0)
                throw ChapaException("Amount is required")
            // Only reached when every check passed, so the result is never false.
            return true
        }
    }
}
