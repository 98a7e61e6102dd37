/*
 * Plain data holder for one row of a view list: each object carries a display name, a description
 * and a row type, plus either an Intent or a click listener that the list code can read back
 * through the getters. The type constants give the four row kinds a list adapter can switch on,
 * and the constructor used decides which of the action fields are filled; the others stay null.
 */
package com.weltanor.gcon.csarim2019.Library.Recycler.Voting;

import android.content.Intent;
import android.text.SpannableString;
import android.view.View;

/**
 * Data objekt pro View list
 */

public class VotingHeaders {

    /**
     * Row kind values stored in mType; getType returns one of these when callers pass them in,
     * though setType and the constructors accept any int.
     */
    public static final int HEADER_TYPE = 0;
    public static final int SINGLE_BUTTON = 1;
    public static final int MULTI_UP_BUTTON = 2;
    public static final int MULTI_DOWN_BUTTON = 3;


    private SpannableString mName;
    private String mDescription;
    private int mType;
    private String icon;
    private Intent mIntent;
    private View.OnClickListener onClick;



    /**
     * Builds a row that acts through an Intent; the click listener and icon stay null.
     */
    public VotingHeaders(SpannableString Name, String Description,  Intent intent, int Type) {
        mName = Name;
        mDescription = Description;
        mType = Type;
        mIntent = intent;
    }

    /**
     * Builds a row with a click listener and an icon string; mIntent stays null, so getmIntent
     * returns null for such rows.
     */
    public VotingHeaders(SpannableString Name, String Description, View.OnClickListener onclick, int Type, String icon) {
        mName = Name;
        mDescription = Description;
        mType = Type;
        this.icon = icon;
        this.onClick = onclick;
    }

    /**
     * Like the icon constructor but leaves icon null, so getIcon returns null.
     */
    public VotingHeaders(SpannableString name, String Description, View.OnClickListener onClick, int Type) {
        mName = name;
        mDescription = Description;
        mType = Type;
        this.onClick = onClick;
    }

    public SpannableString getName() {
        return mName;
    }

    public void setName(SpannableString Name) {
        mName = Name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String Description) {
        mDescription = Description;
    }

    public int getType() {
        return mType;
    }

    public void setType(int Type) {
        mType = Type;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public String getIcon() {
        return icon;
    }

    public Intent getmIntent(){return mIntent;}
}
