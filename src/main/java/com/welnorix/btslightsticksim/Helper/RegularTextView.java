package com.welnorix.btslightsticksim.Helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * This is a text view in the app's regular typeface, a system sans-serif.
 */
public class RegularTextView extends TextView {

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getRegularTypeface(context));
    }

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.create("sans-serif",Typeface.NORMAL);
    }
}
