/*
 * Serializable FAQ entry holding group, title and description text plus several numeric fields.
 * Only viewType has a setter, so every other field keeps the value it was created or deserialized
 * with.
 */
package com.model;

import java.io.Serializable;

public class FAQModel implements Serializable {
    private String group;
    private String title;
    private String description;
    private int type;
    private boolean status;
    private int order;
    private int viewType;

    public String getDescription() {
        return description;
    }

    public String getGroup() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
