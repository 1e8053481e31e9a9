package com.welnorix.btslightsticksim;

import android.view.View;
import android.widget.RadioButton;

/**
 * A tap on a row of the light settings dialog checks the row's radio, whose own listener then
 * unchecks the others and sets the index.
 */
class RadioRowClickListener implements View.OnClickListener {

    final RadioButton radioButton;

    RadioRowClickListener(RadioButton radioButton){
        this.radioButton=radioButton;
    }

    @Override
    public void onClick(View v) {
        radioButton.setChecked(true);
    }
}
