/*
 * Data holder for one reward entry: a point cost, a text amount, a title and icon, a type, a
 * status, country fields and a creation date. The model has no logic beyond accessors and a static
 * comparator that orders rewards by points.
 */
package com.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class RewardModel {

    private String amount;
    private String country_ex;
    /**
     * The getter returns this same list object, so callers that modify it change the model.
     */
    private ArrayList<String> country_in;
    private Date created;
    private String icon;
    private String id;
    private int points;
    /**
     * A boxed Boolean, so it is null when never set, and unboxing it then throws a
     * NullPointerException.
     */
    private Boolean status;
    private String title;
    private int type;

    /**
     * Sorts rewards from most to fewest points. For example, with o1 at 50 and o2 at 200, it
     * returns 200 - 50 = 150, which is positive, so o1 sorts after o2.
     */
    public static final Comparator<RewardModel> DESCENDING_COMPARATOR =
            (o1, o2) -> o2.getPoints() - o1.getPoints();

    public String getAmount() {
        return amount;
    }

    public String getCountry_ex() {
        return country_ex;
    }

    public ArrayList<String> getCountry_in() {
        return country_in;
    }

    public Date getCreated() {
        return created;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public int getPoints() {
        return points;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCountry_ex(String country_ex) {
        this.country_ex = country_ex;
    }

    public void setCountry_in(ArrayList<String> country_in) {
        this.country_in = country_in;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
