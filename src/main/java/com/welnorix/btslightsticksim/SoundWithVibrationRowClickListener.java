/*
 * A tap on this row checks its radio, whose own listener records the choice.
 */
package com.welnorix.btslightsticksim;

import android.widget.RadioButton;

class SoundWithVibrationRowClickListener extends RadioRowClickListener {

    SoundWithVibrationRowClickListener(MainActivity activity,RadioButton radioButton){
        super(radioButton);
    }
}
