package com.weltanor.gcon.csarim2019.Interfaces;

/**
 * Item shown as a button with two lines of text
 */
public interface ITwoLineButton {

    Long getId();

    String firstLine();

    String secondLine();
}
