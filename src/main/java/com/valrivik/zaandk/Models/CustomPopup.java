/*
 * Plain fields with getters only; nothing in the class sets them, so their values come from Gson
 * filling fields by reflection, and keys missing from the JSON leave null strings, false and 0.
 */
package com.valrivik.zaandk.Models;

/**
 * The "customPopup" object of the remote configuration, read by Gson: field names are its keys.
 */
public class CustomPopup {
    private boolean active;
    private String title;
    private String message;
    private String icon;
    private String buttonText;
    private String buttonUrl;
    private String buttonColor;
    private String buttonTextColor;
    /**
     * Gson throws on a non-numeric value here, and MyApp's config catch block then logs it,
     * leaving the later config fields unset.
     */
    private int frequency;

    public boolean isActive() {
        return active;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getIcon() {
        return icon;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public int getFrequency() {
        return frequency;
    }
}
