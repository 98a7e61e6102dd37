/*
 * Groups posters under a named topic, keeping them as ITwoLineButton items so a list can show each
 * entry's two lines without knowing the concrete class.
 */
package com.weltanor.gcon.csarim2019.Objects;

import com.weltanor.gcon.csarim2019.Interfaces.ITwoLineButton;

import java.util.List;

public class Poster_topic {
    private Long id;
    /**
     * Filled only by the three-argument constructor; the (id, name) constructor leaves it null.
     */
    private List<ITwoLineButton> posters;
    private String name;
    private String abstracts;

    public Poster_topic(String name, String abstracts, List<ITwoLineButton> posters) {
        this.id = id;
        this.name = name;
        this.posters = posters;
        this.abstracts = abstracts;
    }

    public Poster_topic(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public List<ITwoLineButton> getPosters() {
        return posters;
    }

    public String getName() {
        return name;
    }

    public String getAbstracts() {
        return abstracts;
    }
}
