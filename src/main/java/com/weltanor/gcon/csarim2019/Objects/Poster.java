/*
 * Poster record that doubles as a two-line list button via ITwoLineButton. Each constructor fills
 * a different subset of fields for a different screen; firstLine shows the poster name and
 * secondLine shows the separated author string.
 */
package com.weltanor.gcon.csarim2019.Objects;

import com.weltanor.gcon.csarim2019.Interfaces.ITwoLineButton;

import java.util.List;

public class Poster implements ITwoLineButton {
    private Long id;
    private Long id_topic;
    private String name;
    private List<Participant> authors;
    private String abstracts;
    private String topic_name;
    private String authorsString;
    private String separatedAuthors;
    private String nameSearch;
    private String zip;

    public Poster(Long id, Long id_topic, String name, String abstracts, List<Participant> authors) {
        this.id = id;
        this.name = name;
        this.id_topic = id_topic;
        this.authors = authors;
        this.abstracts = abstracts;
    }

    /**
     * Builds a poster with topic name and zip but no poster id, so getId returns null here.
     */
    public Poster(Long id_topic, String topic_name, String name, String abstracts, List<Participant> authors, String zip) {
        this.topic_name = topic_name;
        this.name = name;
        this.id_topic = id_topic;
        this.authors = authors;
        this.abstracts = abstracts;
        this.zip = zip;
    }

    /**
     * Only this constructor sets separatedAuthors, turning null into an empty string so secondLine
     * never returns null for these objects.
     */
    public Poster(Long id, String name, String separated) {
        this.id = id;
        this.name = name;
        this.separatedAuthors = separated == null?"":separated;
    }

    public Poster(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The two four-argument constructors differ only by the type of the third argument, a
     * Participant list here versus a single authors string below, so the argument type picks which
     * field is filled.
     */
    public Poster(Long id, String name, List<Participant> authors, String nameSearch) {
        this.id = id;
        this.name = name;
        this.authors = authors;
        this.nameSearch = nameSearch;
    }

    public Poster(Long id, String name, String authorsString, String nameSearch) {
        this.id = id;
        this.name = name;
        this.authorsString = authorsString;
        this.nameSearch = nameSearch;
    }

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameSearch() {
        return nameSearch;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public List<Participant> getAuthors() {
        return authors;
    }

    public Long getId_topic() {
        return id_topic;
    }

    public String getAuthorsString() {
        return authorsString;
    }

    @Override
    public String firstLine() {
        return name;
    }

    /**
     * Returns null for posters made by any constructor except the three-argument (id, name,
     * separated) one.
     */
    @Override
    public String secondLine() {
        return separatedAuthors;
    }

    public String getZip() {
        return zip;
    }
}
