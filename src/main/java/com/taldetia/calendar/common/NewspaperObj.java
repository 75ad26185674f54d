/*
 * Holds the title and image address of one newspaper; both start as empty strings, so they are
 * never null unless a setter is given null.
 */
package com.taldetia.calendar.common;

/**
 * One newspaper of a newspaper post.
 */
public class NewspaperObj {

    private String title = "";
    private String imageUrl = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
