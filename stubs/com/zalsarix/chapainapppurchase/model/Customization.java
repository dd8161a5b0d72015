// Stand-in for the in-app billing library's checkout customization: title, description, logo.
package com.zalsarix.chapainapppurchase.model;

public class Customization {
    private final String title;
    private final String description;
    private final String logo;

    public Customization(String title, String description, String logo) {
        this.title = title;
        this.description = description;
        this.logo = logo;
    }
}
