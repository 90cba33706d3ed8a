/*
 * Immutable match card data: two team names and logo URLs, a time string, a link and a live flag,
 * all set in the constructor and exposed through getters.
 */
package com.valrivik.zaandk.Models;

public class FootballMatch {
    private String team1Name;
    private String team1Logo;
    private String team2Name;
    private String team2Logo;
    /**
     * Kept as the given string; no parsing or time-zone handling happens here.
     */
    private String matchTime;
    private String matchUrl;
    private boolean isLive;

    public FootballMatch(String team1Name, String team1Logo, String team2Name, String team2Logo,
                         String matchTime, String matchUrl, boolean isLive) {
        this.team1Name = team1Name;
        this.team1Logo = team1Logo;
        this.team2Name = team2Name;
        this.team2Logo = team2Logo;
        this.matchTime = matchTime;
        this.matchUrl = matchUrl;
        this.isLive = isLive;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public String getTeam1Logo() {
        return team1Logo;
    }

    public String getTeam2Name() {
        return team2Name;
    }

    public String getTeam2Logo() {
        return team2Logo;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public String getMatchUrl() {
        return matchUrl;
    }

    /**
     * Returns the flag given at construction; it is not recomputed from matchTime.
     */
    public boolean isLive() {
        return isLive;
    }
}
