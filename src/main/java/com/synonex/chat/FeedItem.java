/*
 * Holds four strings for one contact row: id and thumbnail can only be set, while title and
 * userimg can be both set and read.
 */
package com.synonex.chat;

/**
 * One contact row of ContactDetails.
 */
public class FeedItem {

    /**
     * Each field stays null until its setter is called.
     */
    private String id;
    private String title;
    private String thumbnail;
    private String userimg;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUserimg() {
        return userimg;
    }

    public void setUserimg(String userimg) {
        this.userimg = userimg;
    }
}
