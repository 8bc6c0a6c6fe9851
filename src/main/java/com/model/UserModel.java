/*
 * Profile record for one user, covering device details, contact and payment fields, a point
 * balance, a parent reference, a nested check-in object and two server-set dates. It has only
 * getters and setters, with no validation. Unset primitive fields read as 0 or false, and unset
 * objects as null.
 */
package com.model;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class UserModel {
    private String country;
    private String device_brand;
    private String device_id;
    private String device_model;
    /**
     * Stored as an int here, whereas DevModel keeps the device OS as a String.
     */
    private int device_os;
    private String email;
    private String fcm_token;
    /**
     * A nested object held by reference; getGameCheckin returns the same instance that was set.
     */
    private GameSessionModel gameCheckin;
    /**
     * This int id is separate from uid and device_id, and no code here links them.
     */
    private int id;
    private String ip;
    /**
     * Both annotated dates are filled with the Firestore server time when they are null at write.
     * To let the server stamp a new login, leave last_login null before saving.
     */
    @ServerTimestamp
    private Date last_login;
    private String name;
    private String parent;
    private String payment_address;
    private String payment_method;
    private String pic;
    /**
     * An int balance. Nothing here stops it from going negative.
     */
    private int points;
    @ServerTimestamp
    private Date registration_date;
    /**
     * A primitive boolean, so a missing value reads as false. Its getter is named isStatus rather
     * than getStatus.
     */
    private boolean status;
    private String uid;
    /**
     * A String, while AppData stores its version as an int, so comparing the two needs a
     * conversion.
     */
    private String version;

    public String getCountry() {
        return country;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_model() {
        return device_model;
    }

    public int getDevice_os() {
        return device_os;
    }

    public String getEmail() {
        return email;
    }

    public String getFcm_token() {
        return fcm_token;
    }

    public GameSessionModel getGameCheckin() {
        return gameCheckin;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public Date getLast_login() {
        return last_login;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public String getPayment_address() {
        return payment_address;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getPic() {
        return pic;
    }

    public int getPoints() {
        return points;
    }

    public Date getRegistration_date() {
        return registration_date;
    }

    public String getUid() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setDevice_os(int device_os) {
        this.device_os = device_os;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFcm_token(String fcm_token) {
        this.fcm_token = fcm_token;
    }

    public void setGameCheckin(GameSessionModel gameCheckin) {
        this.gameCheckin = gameCheckin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLast_login(Date last_login) {
        this.last_login = last_login;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public void setPayment_address(String payment_address) {
        this.payment_address = payment_address;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setRegistration_date(Date registration_date) {
        this.registration_date = registration_date;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
