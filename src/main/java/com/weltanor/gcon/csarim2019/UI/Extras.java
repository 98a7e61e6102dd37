/*
 * A dialog with no title bar and a transparent window that lists buttons the caller adds beneath a
 * title, then appends a close button when shown. The constructor inflates the layout and styles
 * the title. addButton appends one full-width ExtrasButton per call, in call order. show removes
 * any earlier close button, adds a new one last, then sets the layout as content before showing.
 */
package com.weltanor.gcon.csarim2019.UI;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.R;
import com.weltanor.gcon.csarim2019.UI.Buttons.ExtrasButton;

public class Extras extends Dialog {

    LinearLayout content;
    LinearLayout.LayoutParams buttonParams;
    ExtrasButton closeButton;

    public Extras(Context context, String title) {
        super(context);

        // Fonts
        Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");

        LayoutInflater inflater=LayoutInflater.from(context);
        content = (LinearLayout)inflater.inflate(R.layout.dialog_extras, null);
        TextView extrasTitle = (TextView)content.findViewById(R.id.extrastitle);
        extrasTitle.setTypeface(fontBold, Typeface.BOLD);
        extrasTitle.setText(title);
        // setMaxWidth takes pixels, so 420 is not scaled for screen density.
        extrasTitle.setMaxWidth(420);

        // Remove the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request must come before setContentView, which is why content is only set
        // in show. The transparent drawable removes the default dialog background.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Define parameters for all the buttons
        buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    public void addButton(String buttonText, View.OnClickListener onClickListener) {

        // All buttons share one params object, so each fills the width and wraps its height. The
        // false flag sets them apart from the close button, which is built with true.
        ExtrasButton newButton = new ExtrasButton(getContext(), buttonText, buttonParams, onClickListener, false);
        content.addView(newButton);

    }

    @Override
    public void show() {

        // Define onClickListener
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide keeps the dialog instance alive, so show may run again; that is why show
                // rebuilds the close button.
                hide();
            }
        };
        // Removing the previous close button first stops repeated show calls from stacking
        // several; on the first call closeButton is still null.
        content.removeView(closeButton);
        closeButton = new ExtrasButton(getContext(), getContext().getString(R.string.close), buttonParams, onClickListener, true);

        content.addView(closeButton);

        setContentView(content);
        super.show();

    }

}
