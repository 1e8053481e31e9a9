package com.welnorix.btslightsticksim;

import android.app.Dialog;

/**
 * Cancel in the light sound dialog saves nothing. A row tap has already changed musicName, so it
 * is put back to the saved label before the dialog closes.
 */
class SoundDialogCancelListener extends DialogButtonListener {

    SoundDialogCancelListener(MainActivity activity,Dialog dialog){
        super(activity,dialog);
    }

    @Override
    void act() {
        activity.musicName=activity.prefs.getString("lightsoundname","Music1");
        super.act();
    }
}
