/*
 * Reports a customer result either as a Customer or as a cancellation.
 */
package com.zalsarix.chapainapppurchase;

import com.zalsarix.chapainapppurchase.model.Customer;

interface CustomerCallback {
    void onSuccess(Customer customer);

    void onCanceled();
}
