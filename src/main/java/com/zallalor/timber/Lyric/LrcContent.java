package com.zallalor.timber.Lyric;

/**
 * One lyric line: its text and the time it starts, in milliseconds.
 */
public class LrcContent {
    private String lrcStr;
    private int lrcTime;

    public LrcContent(String lrcStr, int lrcTime) {
        this.lrcStr = lrcStr;
        this.lrcTime = lrcTime;
    }

    public String getLrcStr() {
        return lrcStr;
    }

    public int getLrcTime() {
        return lrcTime;
    }
}
