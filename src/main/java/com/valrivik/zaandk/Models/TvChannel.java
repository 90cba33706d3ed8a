/*
 * Immutable channel entry pairing a display name with an image URL and a channel link, all passed
 * to the constructor and read through getters.
 */
package com.valrivik.zaandk.Models;

public class TvChannel {
    private String name;
    private String imageUrl;
    private String channelUrl;

    public TvChannel(String name, String imageUrl, String channelUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.channelUrl = channelUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getChannelUrl() {
        return channelUrl;
    }
}
