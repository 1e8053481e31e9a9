package com.welnorix.btslightsticksim;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;

/**
 * This is the OK or Cancel button of a settings dialog. Like the screen's own buttons it waits 100
 * ms so the press can be seen, and then acts. By default it only closes the dialog, which is all a
 * Cancel button does: the dialogs reload their state from prefs each time they open.
 */
class DialogButtonListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;

    DialogButtonListener(MainActivity activity,Dialog dialog){
        this.activity=activity;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                act();
            }
        },100);
    }

    void act(){
        dialog.dismiss();
    }
}
