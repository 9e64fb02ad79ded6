/*
 * Mutable holder for one ad, keeping its ID, its icon URL and whether it has been clicked, each
 * read and written through plain accessors.
 */
package com.torsavio.social.model.entity;

public class Advertising {

    private String adID;
    private String iconUrl;
    /**
     * Stays false until setClicked is called.
     */
    private boolean isClicked;

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
