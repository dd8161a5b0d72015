// Stand-in for the in-app billing library's configuration: holds what the app sets.
package com.zalsarix.chapainapppurchase;

import com.zalsarix.chapainapppurchase.enums.Currency;
import com.zalsarix.chapainapppurchase.model.Customization;

public class ChapaConfiguration {
    private String key;
    private double appPrice;
    private Currency currency;
    private boolean showPaymentError;
    private String callbackUrl;
    private Customization customization;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setAppPrice(double appPrice) {
        this.appPrice = appPrice;
    }

    public double getAppPrice() {
        return appPrice;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void showPaymentError(boolean show) {
        this.showPaymentError = show;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setCustomization(Customization customization) {
        this.customization = customization;
    }
}
