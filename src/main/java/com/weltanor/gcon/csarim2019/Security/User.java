/*
 * Holds the current user's id, password, first-start value and a counter of forgotten-password
 * attempts in one shared instance. gConParams reads the id and password from it when it builds
 * request parameters, and callers raise or reset the counter around forgot-password attempts.
 */
package com.weltanor.gcon.csarim2019.Security;

public class User {
    private static User Singleton = new User();
    public static User getInstance() {
        if (Singleton == null) {
            Singleton = new User();
        }
        return Singleton;
    }

    private User() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean allowForgotPassword(){
       // True while the counter is below four, so the values 0 to 3 allow another attempt and 4 or
       // more refuse it.
       return (forgotPassCounter < 4);
    }

    public void incrementForgotPassCounter(){
        forgotPassCounter++;
    }

    public void resetForgotPassCounter(){
        forgotPassCounter = 0;
    }

    public int getFirstStart() {
        return firstStart;
    }

    public void setFirstStart(int firstStart) {
        this.firstStart = firstStart;
    }

    private int id;

    private String password;

    /**
     * Kept only in memory, so it starts again at 0 in each new process.
     */
    private int forgotPassCounter = 0;

    private int firstStart;
}
