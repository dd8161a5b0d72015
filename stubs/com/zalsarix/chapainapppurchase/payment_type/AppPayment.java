// Stand-in for the in-app billing library's app payment: the price, plan and screen to return to.
package com.zalsarix.chapainapppurchase.payment_type;

import android.app.Activity;
import android.content.Context;

public class AppPayment {
    private final Context context;
    private final double price;
    private final String plan;
    private final Class<? extends Activity> returnActivity;

    public AppPayment(Context context, double price, String plan, Class<? extends Activity> returnActivity) {
        this.context = context;
        this.price = price;
        this.plan = plan;
        this.returnActivity = returnActivity;
    }
}
