package com.weltanor.gcon.csarim2019.Library;

/**
 * Settings of this conference
 */
public class Settings {

    // name of the conference database on the server
    public static String DB = "csarim2019";

    // the programme is divided into halls
    public static Boolean ProgrammeWithoutHalls = false;
}
