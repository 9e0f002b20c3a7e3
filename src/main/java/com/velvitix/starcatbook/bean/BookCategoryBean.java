/*
 * Plain holder for one category: id, display name, article id and two picture addresses, all
 * strings and null until set.
 */
package com.velvitix.starcatbook.bean;

public class BookCategoryBean {
    private String id;
    private String name;
    private String articleId;
    /**
     * This is the picture BookCategoryAdapter shows in the grid cell.
     */
    private String img;
    private String img2;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }
}
