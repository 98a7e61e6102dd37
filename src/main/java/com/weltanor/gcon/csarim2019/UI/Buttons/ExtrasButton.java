/*
 * Builds a centred, bold text button in code. close picks the clear background and text colour,
 * otherwise the plain rounded background is used. In both cases the given listener and layout
 * params are applied, along with 10 dp padding and a 20-pixel bottom margin.
 */
package com.weltanor.gcon.csarim2019.UI.Buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanor.gcon.csarim2019.R;

public class ExtrasButton extends TextView {
    public ExtrasButton(Context context, String buttonText, LinearLayout.LayoutParams buttonParams, View.OnClickListener onClickListener, Boolean close) {

        super(context);

        // close is unboxed here, so a null value throws NullPointerException.
        if (close) {
            setBackgroundResource(R.drawable.radius_clear_button);
            this.setTextColor(getResources().getColor(R.color.clearButtonText));
            setOnClickListener(onClickListener);
        } else {
            setBackgroundResource(R.drawable.radius);
            setOnClickListener(onClickListener);
        }

        // Fonts
        Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu.ttf");

        // Set the text
        setText(buttonText);

        // Calculate padding from DP to Pixel
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels with rounding; at density 2.0 this gives (int) 20.5 = 20.
        int dp = (int) (10*scale + 0.5f);
        setLayoutParams(buttonParams);
        setGravity(Gravity.CENTER);
        setTypeface(fontBold, Typeface.BOLD);
        // Changes the params object the caller passed in, so any other view sharing it gets the
        // same margin; the values are pixels, not dp.
        buttonParams.setMargins(0,0,0,20);
        setPadding(dp,dp,dp,dp);




    }
}
