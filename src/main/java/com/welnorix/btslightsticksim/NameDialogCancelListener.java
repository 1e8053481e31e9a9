package com.welnorix.btslightsticksim;

import android.app.Dialog;

/**
 * Cancel in the light name dialog closes it and saves nothing.
 */
class NameDialogCancelListener extends DialogButtonListener {

    NameDialogCancelListener(MainActivity activity,Dialog dialog){
        super(activity,dialog);
    }
}
