package com.ralsanix;

/**
 * One news item from the cloud; thumb is the picture's URL and addOn its date as text.
 */
public class News {
    private String newId;
    private String title;
    private String content;
    /**
     * thumb holds the picture's URL; addOn stays text, and this class does no date parsing.
     */
    private String thumb;
    private String addOn;

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getAddOn() {
        return addOn;
    }

    public void setAddOn(String addOn) {
        this.addOn = addOn;
    }
}
