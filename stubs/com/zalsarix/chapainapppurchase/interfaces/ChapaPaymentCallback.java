// Stand-in for the in-app billing library's payment callback: how a payment ends.
package com.zalsarix.chapainapppurchase.interfaces;

import com.zalsarix.chapainapppurchase.ChapaError;

public interface ChapaPaymentCallback<T> {
    void onSuccess(String txRef, T paymentType);

    void onCancel();

    void onError(ChapaError error);
}
