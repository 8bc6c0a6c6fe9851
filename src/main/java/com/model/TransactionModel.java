/*
 * Plain record of one transaction, holding a credit amount, several text identifiers, an IP, an
 * SDK name and integer status, type and view-type codes. It has only getters and setters.
 */
package com.model;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class TransactionModel {
    @ServerTimestamp
    private Date created;
    /**
     * Credits are stored as a float, unlike the int point counts used elsewhere in these models.
     */
    private float credits;
    private String id;
    private String ip;
    private String oid;
    private String oname;
    private String sdk_name;
    private int status;
    private String tid;
    private int type;
    /**
     * A separate field from type; the class itself never derives one from the other.
     */
    private int viewType;

    public Date getCreated() {
        return created;
    }

    public float getCredits() {
        return credits;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getOid() {
        return oid;
    }

    public String getOname() {
        return oname;
    }

    public String getSdk_name() {
        return sdk_name;
    }

    public int getStatus() {
        return status;
    }

    public String getTid() {
        return tid;
    }

    public int getType() {
        return type;
    }

    public int getViewType() {
        return viewType;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCredits(float credits) {
        this.credits = credits;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public void setSdk_name(String sdk_name) {
        this.sdk_name = sdk_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
