package com.welnorix.btslightsticksim.Helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * This is a seek bar whose progress picks a color from the hue spectrum drawn on its track.
 * Progress 0..360 is the hue in degrees, at full saturation and brightness.
 */
public class ColorHelper extends SeekBar {

    /**
     * The seek bar's own events are handed on in color terms. The boolean of onColorChanged is
     * true only for a change the user made.
     */
    public interface ColorChangeListener {
        void onStartTrackingTouch(ColorHelper colorHelper);

        void onColorChanged(ColorHelper colorHelper, int color, boolean fromUser);

        void onStopTrackingTouch(ColorHelper colorHelper);
    }

    private ColorChangeListener colorChangeListener;

    public ColorHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(360);
        int[] spectrum=new int[7];
        for (int i=0;i<spectrum.length;i++){
            spectrum[i]=Color.HSVToColor(new float[]{i*60,1,1});
        }
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,spectrum));
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (colorChangeListener!=null){
                    colorChangeListener.onColorChanged(ColorHelper.this,getColor(),fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (colorChangeListener!=null){
                    colorChangeListener.onStartTrackingTouch(ColorHelper.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (colorChangeListener!=null){
                    colorChangeListener.onStopTrackingTouch(ColorHelper.this);
                }
            }
        });
    }

    public void setOnColorChangeListener(ColorChangeListener colorChangeListener) {
        this.colorChangeListener=colorChangeListener;
    }

    /**
     * This is the color under the current progress.
     */
    public int getColor() {
        return Color.HSVToColor(new float[]{getProgress()*360f/getMax(),1,1});
    }
}
