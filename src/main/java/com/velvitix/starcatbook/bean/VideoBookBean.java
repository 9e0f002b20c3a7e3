/*
 * Carries the request context for the book screens: device id, session token, language, article id
 * and book type. It is Serializable so it can travel as an intent extra, which
 * FavoriteBookActivity reads under the key "VideoBookBean".
 */
package com.velvitix.starcatbook.bean;

import java.io.Serializable;

public class VideoBookBean implements Serializable {
    /**
     * A fixed id keeps serialized copies readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    private String device;
    private String token;
    private String lang;
    private String articleId;
    private String bookType;

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }
}
