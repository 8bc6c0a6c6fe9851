/*
 * Intro-page entry whose title, description, int image and int color are all set once in the
 * constructor and only read afterwards.
 */
package com.model;

public class IntroItem {
    private String title;
    private int image;
    private String description;
    private int color;

    public IntroItem(String title, int image, String description, int color) {
        this.title = title;
        this.image = image;
        this.description = description;
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
