package com.welnorix.btslightsticksim;

import android.app.Dialog;

/**
 * Cancel in the light settings dialog closes it and saves nothing.
 */
class SettingsDialogCancelListener extends DialogButtonListener {

    SettingsDialogCancelListener(MainActivity activity,Dialog dialog){
        super(activity,dialog);
    }
}
