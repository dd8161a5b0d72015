/*
 * Serializable bean with the same payment fields as MGJPData, annotated for Moshi instead of Gson,
 * plus a nested Customization holding a title, logo and description. The @Json names map tx_ref,
 * first_name, last_name, created_at and updated_at; other fields keep their Java names as keys. No
 * field has an initializer, so absent keys leave the strings, charge and customization null and
 * amount at 0.0.
 */
package com.quadadex.chapaPay;

import com.squareup.moshi.Json;

import java.io.Serializable;

public class MJPData implements Serializable {

    private String secrateKey;
    @Json(name = "tx_ref")
    private String txRef;
    private double amount;
    private String currency;
    private String email;
    @Json(name = "first_name")
    private String firstName;
    @Json(name = "last_name")
    private String lastName;
    private String publicKey;
    private String mode;

    /**
     * Read and written as a nested JSON object with title, logo and description keys; null when
     * the key is missing.
     */
    private Customization customization;
    private String meta;
    private String encriptionKey;
    /**
     * Boxed, so it stays null when absent, unlike the primitive amount, which reads 0.0.
     */
    private Double charge;
    @Json(name = "created_at")
    private String createdAt;
    @Json(name = "updated_at")
    private String updatedAt;

    /**
     * Static so it can be created without an outer MJPData instance, which Moshi's reflective
     * adapter requires for nested classes; Serializable because the outer object's Java
     * serialization writes it as a field.
     */
    public static class Customization implements Serializable {
        private String title;
        private String logo;
        private String description;

        public String getDescription() {
            return description;
        }

        public String getLogo() {
            return logo;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public double getAmount() {
        return amount;
    }

    public Double getCharge() {
        return charge;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCurrency() {
        return currency;
    }

    public Customization getCustomization() {
        return customization;
    }

    public String getEmail() {
        return email;
    }

    public String getEncriptionKey() {
        return encriptionKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMeta() {
        return meta;
    }

    public String getMode() {
        return mode;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSecrateKey() {
        return secrateKey;
    }

    public String getTxRef() {
        return txRef;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCharge(Double charge) {
        this.charge = charge;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomization(Customization customization) {
        this.customization = customization;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEncriptionKey(String encriptionKey) {
        this.encriptionKey = encriptionKey;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setSecrateKey(String secrateKey) {
        this.secrateKey = secrateKey;
    }

    public void setTxRef(String txRef) {
        this.txRef = txRef;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

}
