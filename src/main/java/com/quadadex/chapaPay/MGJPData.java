/*
 * Serializable bean holding one payment's data, including transaction reference, amount, currency,
 * customer name and email, keys, mode, meta, charge and timestamps, with plain getters and setters
 * and no validation. Gson maps the annotated fields to snake_case keys such as tx_ref and
 * first_name; the rest use their Java field names unless the Gson instance sets a naming policy.
 */
package com.quadadex.chapaPay;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class MGJPData implements Serializable {

    private String secrateKey;
    private String publicKey;
    /**
     * Starts as an empty string rather than null; since the class has an implicit no-argument
     * constructor, Gson runs this initializer, so JSON without the key leaves it empty.
     */
    private String encriptionKey = "";

    @SerializedName("tx_ref")
    private String txRef;
    /**
     * Primitive, so it reads 0.0 when the key is absent and can never be null.
     */
    private double amount;
    private String currency;
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;

    /**
     * Boxed with a 0.0 default; unlike amount it can still be set to null through setCharge or an
     * explicit JSON null.
     */
    private Double charge = 0.0;

    private String mode;

    private String meta;

    @SerializedName("created_at")
    private String createdAt="";

    @SerializedName("updated_at")
    private String updatedAt="";

    private class Customization2 implements Serializable {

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

    public Customization2 getCustomization() {
        return null;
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

    public void setCustomization(Customization2 customization) {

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
