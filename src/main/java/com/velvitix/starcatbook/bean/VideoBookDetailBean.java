/*
 * Holds one chapter as strings, from its ids and texts to its counts and media addresses. It is
 * Serializable so screens can pass it as the "VideoBookDetailBean" intent extra, and
 * VideoBookListAdapter reads its title, type and img.
 */
package com.velvitix.starcatbook.bean;

import java.io.Serializable;

public class VideoBookDetailBean implements Serializable {
    /**
     * Explicit, so the serialized form does not depend on an id computed from the class shape.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String categoryId;
    private String title;
    private String content;
    /**
     * Counts are kept as strings, such as "3" or "0" in the tests, so any arithmetic on them needs
     * a parse first.
     */
    private String favoriteNum;
    /**
     * "SOUND" marks a sound chapter for VideoBookListAdapter; every other value is shown as video.
     */
    private String type;
    private String url;
    private String img;
    private String playNum;
    private String firstDate;
    private String create;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public String getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(String favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPlayNum() {
        return playNum;
    }

    public void setPlayNum(String playNum) {
        this.playNum = playNum;
    }

    public String getFirstDate() {
        return firstDate;
    }

    public void setFirstDate(String firstDate) {
        this.firstDate = firstDate;
    }

    public String getCreate() {
        return create;
    }

    public void setCreate(String create) {
        this.create = create;
    }
}
