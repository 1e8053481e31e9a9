/*
 * A tap on this row checks its radio, whose own listener records the choice.
 */
package com.welnorix.btslightsticksim;

import android.widget.RadioButton;

class VibrationOnlyRowClickListener extends RadioRowClickListener {

    VibrationOnlyRowClickListener(MainActivity activity,RadioButton radioButton){
        super(radioButton);
    }
}
