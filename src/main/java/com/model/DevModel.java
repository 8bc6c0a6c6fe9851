/*
 * Record of a registered device with brand, model and OS text, two identifiers and a registration
 * date, exposed through plain getters and setters. It implements Serializable, so it can be passed
 * in Java serialization, for example as an intent extra.
 */
package com.model;

import com.google.firebase.firestore.ServerTimestamp;

import java.io.Serializable;
import java.util.Date;

public class DevModel implements Serializable {
    private String device_brand;
    private String device_model;
    private String device_os;
    private String id;
    @ServerTimestamp
    private Date registration_date;
    private String uid;

    public String getDevice_brand() {
        return device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public String getDevice_os() {
        return device_os;
    }

    public String getId() {
        return id;
    }

    public Date getRegistration_date() {
        return registration_date;
    }

    public String getUid() {
        return uid;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setDevice_os(String device_os) {
        this.device_os = device_os;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRegistration_date(Date registration_date) {
        this.registration_date = registration_date;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
