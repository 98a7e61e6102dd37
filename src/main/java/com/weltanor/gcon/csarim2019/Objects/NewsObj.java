/*
 * Holds one news entry as three strings (start time, type, text) set once in the constructor and
 * read through getters.
 */
package com.weltanor.gcon.csarim2019.Objects;

public class NewsObj {
    String starTime,type,text;
    public NewsObj(String starTime, String type, String text)
    {
        this.starTime = starTime;
        this.type = type;
        this.text = text;
    }

    public String getStarTime()
    {
        return starTime;
    }

    public String getType()
    {
        return type;
    }
    public String getText()
    {
        return text;
    }
}
