/*
 * Conference participant record whose natural order is by surname under Czech collation rules.
 * Every constructor builds a CollationKey from the surname, and compareTo compares only those
 * keys, so sorting a list of participants orders them by surname while ignoring first names.
 * Fields a constructor does not take stay at null, or 0 for the primitive id.
 */
package com.weltanor.gcon.csarim2019.Objects;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class Participant implements Comparable<Participant>{

    private long id;
    private String firstname, surname,firstname_search,surname_search;
    private String status, function, city;
    private String country;
    private String description;
    private String email;
    private ArrayList<Institution> institution;
    private String company;
    /**
     * Stays null unless the full constructor ran; that constructor maps its int flag to true or
     * false.
     */
    Boolean networking;

    /**
     * Precomputed from the surname once per object so repeated comparisons during a sort reuse it
     * instead of collating the strings again.
     */
    private final CollationKey key;
    static Locale czech = new Locale("cs","CZ");
    /**
     * A single Czech-locale Collator shared by all instances; keys from different participants are
     * comparable only because they come from the same collator.
     */
    private final static Collator collator = Collator.getInstance(czech);

    public Participant(Long id, String firstname, String surname, String email) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.email = email;
        this.surname = surname;

        key = collator.getCollationKey(surname);
    }

    public Participant(Long id, String firstname, String surname) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.surname = surname;

        key = collator.getCollationKey(surname);
    }

    /**
     * Leaves the primitive id at 0, so getId returns 0 for these objects.
     */
    public Participant(String firstname, String surname) {
        this.firstname = firstname;
        this.surname = surname;
        this.surname = surname;

        key = collator.getCollationKey(surname);
    }

    public Participant(Long id, String firstname, String surname, String email, String status) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.email = email;
        this.status = status;
        this.surname = surname;

        key = collator.getCollationKey(surname);
    }

    public Participant(Long id, String  firstname, String surname, String  firstname_search, String surname_search, Boolean searchName) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.firstname_search = firstname_search;
        this.surname_search = surname_search;
        this.surname = surname;

        key = collator.getCollationKey(surname);
    }

    /**
     * Full profile constructor used where all details are known; networking arrives as an int
     * flag.
     */
    public Participant(Long id, String firstname, String surname, String email, String function, String country, String description, String company, int networking, ArrayList<Institution> institution) {
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.email = email;
        this.function = function;
        // Any nonzero value, e.g. 1 or -1, becomes true; only 0 becomes false.
        if (networking == 0){
            this.networking = false;
        }
        else this.networking = true;
        this.country = country;
        this.description = description;
        this.institution = institution;
        this.surname = surname;

        key = collator.getCollationKey(surname);

        this.company = company;
    }

    public String getName() {
        return firstname + " " + surname;
    }

    public String getNameOrder() {
        return surname + " " + firstname;
    }

    /**
     * Concatenates the search forms surname first; when the search forms were not set, each
     * missing part appears as "null".
     */
    public String getNameSearchOrder() {
        return surname_search + " " + firstname_search;
    }
    public String getNameSearch() {
        return firstname_search +" "+surname_search;
    }

    public Long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getFunction() {
        return function;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public ArrayList<Institution> getInstitution() {
        return institution;
    }

    public String getCompany() {
        return company;
    }

    public Boolean getNetworking() {
        return networking;
    }


    /**
     * Returns 0 for two participants with the same surname even if their first names differ, so a
     * stable sort keeps such people in their input order.
     */
    @Override
    public int compareTo(Participant participant) {
        return key.compareTo(participant.key);
    }
}
