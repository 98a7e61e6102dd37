/*
 * Value object for a day as a database id plus a text label, optionally with a weekday name and an
 * int hall.
 */
package com.weltanor.gcon.csarim2019.Objects;

public class Day {
    private Long id;
    private String day;
    private String dayOfWeek;
    private int hall;

    public Day(Long id, String day) {
        this.id = id;
        this.day = day;
    }

    public Day(Long id, String day, String dayOfWeek, int hall) {
        this.id = id;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        this.hall = hall;
    }

    public Long getId() {
        return id;
    }

    public String getText() {
        return day;
    }

    /**
     * Returns the first six characters of the day text, e.g. "abcdefgh" gives "abcdef"; text
     * shorter than six characters throws StringIndexOutOfBoundsException.
     */
    public String getDate() {
        return day.substring(0, 6);
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public int getHall() {
        return hall;
    }
}
