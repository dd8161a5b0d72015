// Stand-in for the in-app billing library, which can't be had here. It keeps the configuration
// handed to init and never takes a payment: pay always ends in the callback's onCancel.
package com.zalsarix.chapainapppurchase;

import android.content.Context;

import com.zalsarix.chapainapppurchase.interfaces.ChapaPaymentCallback;
import com.zalsarix.chapainapppurchase.payment_type.AppPayment;

public class Chapa {
    private static Chapa instance;
    private static ChapaConfiguration configuration;

    private Chapa() {
    }

    public static void init(Context context, ChapaConfiguration config) throws ChapaError {
        configuration = config;
        instance = new Chapa();
    }

    public static Chapa getInstance() throws ChapaError {
        if (instance == null) {
            throw new ChapaError("Chapa is not initialized");
        }
        return instance;
    }

    public static ChapaConfiguration getConfiguration() {
        return configuration;
    }

    public void pay(Context context, AppPayment payment, ChapaPaymentCallback<AppPayment> callback, boolean resetPricePoints) {
        callback.onCancel();
    }
}
