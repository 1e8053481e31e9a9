package com.welnorix.btslightsticksim;

import android.app.Dialog;

/**
 * Cancel in the light speed dialog closes it and saves nothing.
 */
class SpeedDialogCancelListener extends DialogButtonListener {

    SpeedDialogCancelListener(MainActivity activity,Dialog dialog){
        super(activity,dialog);
    }
}
