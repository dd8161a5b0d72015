// Stand-in for the in-app billing library's error: an exception with a message.
package com.zalsarix.chapainapppurchase;

public class ChapaError extends Exception {
    public ChapaError(String message) {
        super(message);
    }
}
