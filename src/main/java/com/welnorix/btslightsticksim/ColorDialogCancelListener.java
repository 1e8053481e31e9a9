package com.welnorix.btslightsticksim;

import android.app.Dialog;

/**
 * Cancel in the light color dialog closes it and saves nothing.
 */
class ColorDialogCancelListener extends DialogButtonListener {

    ColorDialogCancelListener(MainActivity activity,Dialog dialog){
        super(activity,dialog);
    }
}
