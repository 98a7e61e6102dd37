/*
 * Carries one record with an id, first name, surname, company and a sessions string, and returns
 * the two names joined surname first.
 */
package com.weltanor.gcon.csarim2019.Objects;

public class ucastniciobj {
    private Long id;
    private String firstname;
    private String surname;
    private String company;
    private String sessions;


    /**
     * The sessions argument comes before company here, unlike the field order, so callers must
     * pass them in this order.
     */
    public ucastniciobj(Long id, String firstname, String surname, String sessions, String company){
        this.id = id;
        this.firstname = firstname;
        this.surname = surname;
        this.company = company;
        this.sessions = sessions;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        // Surname first, so firstname "Jan" with surname "Novak" reads "Novak Jan".
        return  surname + " " + firstname;
    }

    public String getCompany() {return company; }

    public String getSessions() {
        return  sessions;
    }
}
