package com.lornerex.gamestrategy.localgame;

/** 已安装游戏及其论坛、礼包、攻略链接. */
public class GameInfo {
    private final String name;
    private final String packageName;
    private final String bbsUrl;
    private final String libaoUrl;
    private final String glUrl;

    /**
     * Values come from optString, so a missing JSON key gives an empty string, not null.
     */
    public GameInfo(String name, String packageName, String bbsUrl, String libaoUrl, String glUrl) {
        this.name = name;
        this.packageName = packageName;
        this.bbsUrl = bbsUrl;
        this.libaoUrl = libaoUrl;
        this.glUrl = glUrl;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public String getLibaoUrl() {
        return libaoUrl;
    }

    public String getGlUrl() {
        return glUrl;
    }
}
