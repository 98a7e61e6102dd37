/*
 * Holds one entry's styled name, plain description, Intent and int kind code; setters can change
 * the name, description and kind, while the Intent is set only by the constructor.
 */
package com.weltanor.gcon.csarim2019.Library.Recycler;

import android.content.Intent;
import android.text.SpannableString;

public class Headers {

    /**
     * Kind codes for mType; neither the constructor nor setType checks its value, so any int is
     * stored.
     */
    public static final int HEADER_TYPE = 0;
    public static final int SINGLE_BUTTON = 1;
    public static final int MULTI_UP_BUTTON = 2;
    public static final int MULTI_DOWN_BUTTON = 3;

    private SpannableString mName;
    private String  mDescription;
    private int mType;
    private Intent mIntent;

    /**
     * The Intent comes before the type code in the argument order.
     */
    public Headers(SpannableString pName, String pDescription, Intent pIntent, int pType){
        this.mName = pName;
        this.mDescription = pDescription;
        this.mType = pType;
        this.mIntent = pIntent;
    }

    public SpannableString getName() {
        return mName;
    }

    public void setName(SpannableString pName) {
        this.mName = pName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String pDescription) {
        this.mDescription = pDescription;
    }

    public int getType() {
        return mType;
    }

    public void setType(int pType) {
        this.mType = pType;
    }

    public Intent getmIntent() {
        return mIntent;
    }
}
