/*
 * Talk record with five constructors, each filling the fields that one screen needs: programme
 * detail with speakers and abstract, search results, a personal timetable entry, and lighter
 * forms. Getters return null for anything the chosen constructor did not set.
 */
package com.weltanor.gcon.csarim2019.Objects;

import java.util.List;

public class Presentation {
    private Long id;
    private Long idSession;
    private String name;
    private String time_from;
    private String time_to;
    private String abstracts;
    private List<Participant> speaker;
    private Boolean inPersonal;
    private String speakersName;
    private String nameSearch;
    private String time;
    private String hall_name;
    private String day;
    private String dayOfWeek;


    /**
     * Only this constructor sets inPersonal and the abstract.
     */
    public Presentation(Long id, Long idSession, String name, String time_from, String time_to, List<Participant> speaker, String abstracts, Boolean inPersonal) {
        this.id = id;
        this.idSession = idSession;
        this.name = name;
        this.time_from = time_from;
        this.time_to = time_to;
        this.abstracts = abstracts;
        this.speaker = speaker;
        this.inPersonal = inPersonal;
    }

    /**
     * Search-result form: speaker names come pre-joined in one string and nameSearch carries the
     * searchable name; the fifth argument is not stored.
     */
    public Presentation(Long id, String name, String speakersName, String nameSearch, String extra) {
        this.id = id;
        this.name = name;
        this.speakersName = speakersName;
        this.nameSearch = nameSearch;
    }

    /**
     * Timetable form carrying hall name, day and weekday for display outside its session.
     */
    public Presentation(Long id, String name, String time_from, String time_to, String time, String hall_name, String day, String dayOfWeek) {
        this.id = id;
        this.name = name;
        this.time_from = time_from;
        this.time = time;
        this.time_to = time_to;
        this.hall_name = hall_name;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
    }

    public Presentation(Long id, Long idSession, String name, List<Participant> speaker) {
        this.id = id;
        this.idSession = idSession;
        this.name = name;
        this.speaker = speaker;
    }

    public Presentation(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDay() {
        return day;
    }

    public String getTime_from() {
        return time_from;
    }

    /**
     * Joins start time and the time field with an opening parenthesis, e.g. "10:00" and "45" give
     * "10:00 (45 ".
     */
    public String getTime() {
        return time_from + " (" + time + " ";
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getNameSearch() {
        return nameSearch;
    }

    public String getTime_to() {
        return time_to;
    }

    public List<Participant> getSpeaker() {
        return speaker;
    }

    public String getSpeakersName() {
        return speakersName;
    }

    public Long getId() {
        return id;
    }

    public String getHall_name() {
        return hall_name;
    }

    /**
     * Unboxes the Boolean, so call this only on objects from the first constructor; a null value
     * throws NullPointerException.
     */
    public boolean inPersonal() {
        return inPersonal;
    }

    public Long getSessionId() {
        return idSession;
    }

    public String getAbstract() {
        return abstracts;
    }
}
