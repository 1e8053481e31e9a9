/*
 * Runs when OK is pressed, after DialogButtonListener's 100 ms delay. It takes the two colors
 * either from the activity's preset state or from the two bars, writes six keys to prefs, repaints
 * the preview, and only then lets the parent dismiss the dialog.
 */
package com.welnorix.btslightsticksim;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.welnorix.btslightsticksim.Helper.ColorHelper;

/**
 * OK in the light color dialog saves the choice and repaints the main screen's preview. A preset
 * gives its pair from the two color arrays, otherwise the two bars give the gradient's ends.
 */
class ColorDialogOkListener extends DialogButtonListener {

    private final ColorHelper colorSeekBar1,colorSeekBar2;

    ColorDialogOkListener(MainActivity activity,ColorHelper colorSeekBar1,ColorHelper colorSeekBar2,Dialog dialog){
        super(activity,dialog);
        this.colorSeekBar1=colorSeekBar1;
        this.colorSeekBar2=colorSeekBar2;
    }

    @Override
    void act() {
        int actColor1,actColor2;
        if (activity.defaultColorSelected){
            // colorPos counts from 1, so preset 5 reads index 4 of each array.
            actColor1=activity.startColors[activity.colorPos-1];
            actColor2=activity.endColors[activity.colorPos-1];
        }else {
            actColor1=colorSeekBar1.getColor();
            actColor2=colorSeekBar2.getColor();
        }
        activity.prefsEditor.putBoolean("isdefcolorsel",activity.defaultColorSelected);
        activity.prefsEditor.putInt("colorpos",activity.colorPos);
        // Bar positions are saved even when a preset wins, so reopening the dialog puts the bars
        // back where they were.
        activity.prefsEditor.putInt("seekprogress1",colorSeekBar1.getProgress());
        activity.prefsEditor.putInt("seekprogress2",colorSeekBar2.getProgress());
        activity.prefsEditor.putInt("actcolor1",actColor1);
        activity.prefsEditor.putInt("actcolor2",actColor2);
        // commit writes synchronously, so the values are stored before the preview changes and the
        // dialog closes.
        activity.prefsEditor.commit();
        activity.colorPreview.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{actColor1,actColor2}));
        Toast.makeText(activity, "Light stick color saved", Toast.LENGTH_SHORT).show();
        super.act();
    }
}
