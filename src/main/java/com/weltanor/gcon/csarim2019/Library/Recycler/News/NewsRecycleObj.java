/*
 * Holds one news list row whose start time, text and type are set once in the constructor and then
 * only read.
 */
package com.weltanor.gcon.csarim2019.Library.Recycler.News;

public class NewsRecycleObj {

    /**
     * Int codes; the row's own type below is a String, and this class does not convert between
     * them.
     */
    public static final int HEADER_TYPE = 0;
    public static final int NEWS_BUTTON = 2;

    private String type;
    private String startTime;
    private String text;

    public NewsRecycleObj(String startTime, String text, String type){
        this.startTime = startTime;
        this.text = text;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getText() {
        return text;
    }
}
