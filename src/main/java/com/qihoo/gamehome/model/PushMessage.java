package com.qihoo.gamehome.model;

/**
 * Plain data holder with public fields and no checks.
 */
public class PushMessage {
    public String ticker;
    public String title;
    public String text;
    public String url;
    /** 1: 打开链接, 3: 下载. */
    public int urlType;
}
