package com.welnorix.btslightsticksim;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Toast;

/**
 * OK in the name dialog saves the preset name or the typed text with the chosen font, and shows
 * both on the main screen. In typed mode an empty box saves nothing and the dialog stays open.
 */
class NameDialogOkListener extends DialogButtonListener {

    private final EditText userText;

    NameDialogOkListener(MainActivity activity,Dialog dialog,EditText userText){
        super(activity,dialog);
        this.userText=userText;
    }

    @Override
    void act() {
        String name;
        if (activity.nameItemPos>-1){
            name=activity.nameList.get(activity.nameItemPos);
        }else {
            name=userText.getText().toString();
            if (name.length()==0){
                Toast.makeText(activity, "Please enter a name", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        activity.prefsEditor.putString("nameonstick",name);
        activity.prefsEditor.putInt("itemnamepos",activity.nameItemPos);
        activity.prefsEditor.putInt("fontselpos",activity.fontPos);
        activity.prefsEditor.commit();
        activity.nameOnStickText.setText(name);
        // fontList is empty when the archive was never extracted; the name keeps its typeface.
        if (activity.fontPos<activity.fontList.size()){
            activity.nameOnStickText.setTypeface(activity.fontList.get(activity.fontPos));
        }
        Toast.makeText(activity, "Light stick name saved", Toast.LENGTH_SHORT).show();
        super.act();
    }
}
