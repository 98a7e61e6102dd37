/*
 * A LinearLayout button with an icon TextView and a large-text TextView, which it finds by id
 * among its children. The constructors look them up, but when the button is inflated from XML the
 * children exist only once onFinishInflate runs, so that lookup is the one the setters rely on. If
 * no lookup finds them, the setters throw a NullPointerException.
 */
package com.weltanor.gcon.csarim2019.UI.Buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.R;

public class gConButton extends LinearLayout {

    TextView iconView;
    TextView largeTextView;

    public gConButton(Context context) {
        super(context);

        // When built in code, this lookup only succeeds if the children already exist;
        // onFinishInflate is not called on this path.
        iconView = findViewById(R.id.iconDay);
        largeTextView = findViewById((R.id.textDay));

    }

    public gConButton(Context context, AttributeSet attrs){

        super(context, attrs);

        iconView = findViewById(R.id.iconDay);
        largeTextView = findViewById((R.id.textDay));


    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = findViewById(R.id.iconDay);
        largeTextView = findViewById((R.id.textDay));
    }

    public void setLargeText(String text){
        largeTextView.setText(text);
    }


    public void setFonts(Typeface symbolFont, Typeface textFont) {

        iconView.setTypeface(symbolFont);
        largeTextView.setTypeface(textFont);

    }

    public void setIcon(String icon){
        iconView.setText(icon);
    }

    public void setParams(LinearLayout.LayoutParams params){
        setLayoutParams(params);
    }

}
