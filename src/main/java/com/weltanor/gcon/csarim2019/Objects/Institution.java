/*
 * Data holder for an institution, filled by one of four constructors depending on which columns a
 * query supplies. Fields a constructor does not take stay null, so getters such as getWeb, getInfo
 * or getMembers return null for lighter objects.
 */
package com.weltanor.gcon.csarim2019.Objects;

import java.util.List;

public class Institution {
    private Long id;
    private String name;
    private String country;
    /**
     * Separate search form of the name, set only by the four-argument constructor and read through
     * getNameSearch.
     */
    private String name_search;
    private String web;
    private String info;
    private List<Participant> members;

    /**
     * Full form with the member list; the list is stored as given, so changes to it are seen
     * through getMembers.
     */
    public Institution(Long id, String name, String country, String web, String info, List<Participant> members) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.web = web;
        this.info = info;
        this.members = members;
    }

    public Institution(Long id, String name, String country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }

    public Institution(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Used for search listings: stores name and its search form; country, web, info and members
     * stay null.
     */
    public Institution(Long id, String name, String name_search, Boolean nameSearch) {
        this.id = id;
        this.name = name;
        this.name_search = name_search;
    }

    public String getName() {
        return name;
    }

    public String getNameSearch() {
        return name_search;
    }

    public String getInfo() {
        return info;
    }

    public String getCountry() {
        return country;
    }

    public String getWeb() {
        return web;
    }

    public List<Participant> getMembers() {
        return members;
    }

    public Long getId() {
        return id;
    }
}
