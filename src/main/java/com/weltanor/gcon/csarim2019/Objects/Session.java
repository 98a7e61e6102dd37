/*
 * Programme session record built by four constructors for different views. Two of them turn a
 * color string into an Android color int via Color.parseColor, and one also works out the session
 * length in minutes from two "HH:mm" times. Fields not set by the chosen constructor stay null or
 * 0, so getLength is 0 unless the typed constructor was used.
 */
package com.weltanor.gcon.csarim2019.Objects;

import android.graphics.Color;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Session {
    private Long id;
    private Long id_hall;
    private Long id_day;
    private String name;
    private String timeFrom;
    private String timeTo;
    private String type;
    /**
     * Color int from Color.parseColor; 0 for sessions built by the constructors that take no
     * color.
     */
    private int timeline;
    private String abstracts;
    private String date;
    private String hallName;
    private String nameSearch;
    /**
     * Duration in minutes, computed only by the typed constructor.
     */
    private int length;


    public Session(Long id, Long id_hall, Long id_day, String name, String timeFrom, String timeTo, String type, String timeline, String abstracts, String date, String hallName) {
        this.id = id;
        this.id_hall = id_hall;
        this.id_day = id_day;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.type = type;
        // Color.parseColor throws IllegalArgumentException when the string is not a color it
        // recognises, so a bad value from the data aborts construction.
        this.timeline = Color.parseColor(timeline);
        this.abstracts = abstracts;
        this.date = date;
        this.hallName = hallName;
    }

    public Session(Long id, String name, String timeFrom, String timeTo, String hallName, String date) {
        this.id = id;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.hallName = hallName;
        this.date = date;
    }

    public Session(Long id, String name, String timeFrom, String timeTo, String hallName, String date, String nameSearch) {
        this.id = id;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.hallName = hallName;
        this.date = date;
        this.nameSearch = nameSearch;
    }

    /**
     * Throws ParseException when either time does not start with an "HH:mm" pattern, so callers
     * must handle it.
     */
    public Session(String type, Long id, String name, String color, String timeFrom, String timeTo) throws ParseException {
        this.id = id;
        this.name = name;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.timeline = Color.parseColor(color);
        this.type = type;

        // Both times are parsed on the same base date, so their difference reflects only the clock
        // times.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date d1 = formatter.parse(timeTo);
        Date d2 = formatter.parse(timeFrom);
        // Milliseconds divided by 60000 give whole minutes: "09:00" to "10:30" gives 5400000 /
        // 60000 = 90; an end time earlier than the start, e.g. "23:30" to "00:30", gives a
        // negative value (-1380).
        this.length = Long.valueOf((d1.getTime() - d2.getTime()) / (60000)).intValue();
    }

    public Long getId() {
        return id;
    }

    public Long getIdHall() {
        return id_hall;
    }

    public Long getIdDay() {
        return id_day;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public String getName() {
        return name;
    }

    public String getNameSearch() {
        return nameSearch;
    }

    /**
     * Formats the range for display, e.g. "09:00" and "10:30" become "09:00 - 10:30".
     */
    public String getTime() {
        return timeFrom + " - " + timeTo;
    }

    public String getType() {
        return type;
    }

    public int getTimeline() {
        return timeline;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public String getdate() {
        return date;
    }

    public String gethallName() {
        return hallName;
    }

    public int getLength() {
        return length;
    }
}
