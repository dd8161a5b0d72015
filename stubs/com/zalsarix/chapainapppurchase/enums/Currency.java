// Stand-in for the in-app billing library's currencies: only the one the app uses.
package com.zalsarix.chapainapppurchase.enums;

public enum Currency {
    ETB
}
