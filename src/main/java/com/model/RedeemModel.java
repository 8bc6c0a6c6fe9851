/*
 * Redemption record with ids, name, country, description, amount, points, status, payment method
 * and address, plus a creation time. Callers fill it through setters and read status, description
 * and created back.
 */
package com.model;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class RedeemModel {
    private String id;
    private String oid;
    private String uid;
    private String name;
    private String country;
    private String description;
    private String amount;
    private int points;
    private int status;
    /**
     * The snake_case field and accessor names become the Firestore field names, because Firestore
     * maps properties by their getter and setter names.
     */
    private String payment_method;
    private String payment_address;
    @ServerTimestamp
    private Date created;
    private int viewType;

    public Date getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public int getViewType() {
        return viewType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setPayment_address(String payment_address) {
        this.payment_address = payment_address;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
