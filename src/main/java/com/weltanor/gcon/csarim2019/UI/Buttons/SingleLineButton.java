/*
 * A LinearLayout subclass that only passes its context to the parent constructor and adds nothing
 * of its own.
 */
package com.weltanor.gcon.csarim2019.UI.Buttons;

import android.content.Context;
import android.widget.LinearLayout;

public class SingleLineButton extends LinearLayout {


    public SingleLineButton(Context context) {

        super(context);

    }


}
