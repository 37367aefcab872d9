/*
 * Holds the three values a category cell is built from. The fields are set once in the constructor
 * and have no setters, and CategoriesTest reads getImageUrl() by adapter position to check which
 * image each category got.
 */
package com.garnorio.docbao.dragcat;

/**
 * One cell of the category grid: image (a URL or a "drawable://" id for the image loader),
 * title and category id. The span and the second title the callers pass are not shown by the
 * grid.
 */
public class CategoryItem {
    private String imageUrl;
    private String title;
    private int catId;

    public CategoryItem(String imageUrl, int span, String title, String description, int catId) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.catId = catId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getCatId() {
        return catId;
    }
}
