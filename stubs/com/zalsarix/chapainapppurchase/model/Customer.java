// Stand-in for the in-app billing library's customer: only named as a type by CustomerCallback.
package com.zalsarix.chapainapppurchase.model;

public class Customer {
}
