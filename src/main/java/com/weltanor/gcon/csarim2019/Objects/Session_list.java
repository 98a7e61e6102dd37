/*
 * Holds one session's id, name, type, hall name, start and end times and, optionally, a day as
 * read-only values. Callers build it with either constructor and read it back through getters,
 * which join the two times into one display string.
 */
package com.weltanor.gcon.csarim2019.Objects;

public class Session_list {
    private Long id;
    private String timeFrom;
    private String timeTo;
    private String name;
    private String type;
    private String hallName;
    private String day;

    /**
     * Leaves day null, so getDay returns null for objects built this way; the seven-argument form
     * sets it.
     */
    public Session_list(Long id, String name, String from, String to, String type, String hallName){
        this.id = id;
        this.name = name;
        this.timeFrom = from;
        this.timeTo = to;
        this.type = type;
        this.hallName = hallName;
    }

    public Session_list(Long id, String day, String name, String from, String to, String type, String hallName){
        this.id = id;
        this.name = name;
        this.timeFrom = from;
        this.timeTo = to;
        this.type = type;
        this.hallName = hallName;
        this.day = day;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Joins the times with a spaced dash, so "09:00" and "10:30" give "09:00 - 10:30"; a null time
     * shows up as the text "null".
     */
    public String getTime() {
        return timeFrom + " - " + timeTo;
    }

    public String getType() {
        return type;
    }

    public String getHallName() {return hallName; }

    public String getDay() {return day; }
}
