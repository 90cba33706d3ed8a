/*
 * Holds one subtitle entry: file url, display label, language, format and id, all set once in the
 * constructor.
 */
package com.valrivik.zaandk.Models;

public class SubtitleModel {
    private String url;
    private String display;
    private String language;
    private String format;
    /**
     * Stored but has no getter, so it is only ever set here.
     */
    private String id;

    public SubtitleModel(String url, String display, String language, String format, String id) {
        this.url = url;
        this.display = display;
        this.language = language;
        this.format = format;
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplay() {
        return display;
    }

    public String getLanguage() {
        return language;
    }

    public String getFormat() {
        return format;
    }
}
