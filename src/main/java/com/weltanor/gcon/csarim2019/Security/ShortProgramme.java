/*
 * Keeps one process-wide pair of selected day and hall ids that any caller can set and read
 * through getInstance; both are 0 until set.
 */
package com.weltanor.gcon.csarim2019.Security;

public class ShortProgramme {
    private static ShortProgramme Singleton = new ShortProgramme();

    public static ShortProgramme getInstance() {
        // The field initializer already creates the instance, so this branch runs only if
        // Singleton has become null.
        if (Singleton == null) {
            Singleton = new ShortProgramme();
        }
        return Singleton;
    }

    private ShortProgramme() {}

    private int idDay;
    private int idHall;

    public void setidDay(int idDay) {
        this.idDay = idDay;
    }


    public int getIdDay() {
        return idDay;
    }

    public int getIdHall() {
        return idHall;
    }


    public void setIdHall(int idHall) {
        this.idHall = idHall;
    }
}
