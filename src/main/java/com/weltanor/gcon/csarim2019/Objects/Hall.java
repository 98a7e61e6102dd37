/*
 * Immutable pair of a hall's id and display name.
 */
package com.weltanor.gcon.csarim2019.Objects;

public class Hall {
    private Long id;
    private String name;

    public Hall(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getHallName() {
        return this.name;
    }

    public Long getHallId() {
        return id;
    }
}
