/*
 * Value object for one listed or saved title, with title, url, image and id fixed at construction.
 * Equality compares title, url and id but ignores image.
 */
package com.valrivik.zaandk.Models;

import java.util.Objects;

public class ContentModel {
    private String title;
    private String url;
    private String image;
    private int id;

    public ContentModel(String title, String url, String image, int id) {
        this.title = title;
        this.url = url;
        this.image = image;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public int getId() {
        return id;
    }

    // Scraped items all carry id 0, so the url takes part in identity.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContentModel)) return false;
        ContentModel that = (ContentModel) o;
        return id == that.id && Objects.equals(title, that.title) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects share a hash; two
        // items that differ only in image count as equal.
        return Objects.hash(title, url, id);
    }
}
