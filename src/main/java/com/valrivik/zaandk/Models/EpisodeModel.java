package com.valrivik.zaandk.Models;

public class EpisodeModel {
    private String epName;
    private String epLink;
    private String serieName;
    private int snumber;

    public EpisodeModel(String epName, String epLink, String serieName, int snumber) {
        this.epName = epName;
        this.epLink = epLink;
        this.serieName = serieName;
        this.snumber = snumber;
    }

    public String getEpLink() {
        return epLink;
    }

    public String getEpName() {
        return epName;
    }

    public String getSerieName() {
        return serieName;
    }

    public int getSnumber() {
        return snumber;
    }

    public void setEpLink(String epLink) {
        this.epLink = epLink;
    }

    public void setEpName(String epName) {
        this.epName = epName;
    }

    public void setSerieName(String serieName) {
        this.serieName = serieName;
    }

    public void setSnumber(int snumber) {
        this.snumber = snumber;
    }
}
