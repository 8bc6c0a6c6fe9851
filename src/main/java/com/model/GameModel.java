/*
 * Serializable game entry with a title, image and url. It travels in the "intentData" extra and is
 * cached as JSON.
 */
package com.model;

import java.io.Serializable;

public class GameModel implements Serializable {
    private String title;
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
