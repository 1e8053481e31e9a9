package com.welnorix.btslightsticksim;

import static com.welnorix.btslightsticksim.MainActivityTest.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app with Robolectric as its host: MainActivity is launched, the storage permission
 * is granted as a user would grant it, the bundled archive is unpacked, and what the main screen
 * shows is printed. A picture of the window is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Preparing data...");
        // The permission request is the host's to answer: "Allow".
        MainActivity activity=MainActivityTest.startWithData();

        System.out.println("Title:         "+text(activity,R.id.maintext));
        System.out.println("Name on stick: "+text(activity,R.id.nameonsticktext));
        System.out.println("Light speed:   "+text(activity,R.id.lightspeedtext));
        System.out.println("Light shader:  "+(activity.lightShaderSwitch.isChecked() ? "on" : "off"));
        System.out.println("Light sound:   "+text(activity,R.id.lightsoundtext));
        System.out.println("Light shake:   "+(activity.lightShakeSwitch.isChecked() ? "on" : "off"));
        System.out.println("Sounds loaded: "+activity.soundPaths.size()+", fonts loaded: "+activity.fontList.size()
                +" (unpacked into "+new File(activity.getFilesDir(),"lightStickData")+")");

        View root=activity.getWindow().getDecorView();
        Bitmap bitmap=Bitmap.createBitmap(root.getWidth(),root.getHeight(),Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture=new File("target/start.png");
        try (FileOutputStream out=new FileOutputStream(picture)){
            bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
        }
        System.out.println("Picture of the window: "+picture.getAbsolutePath());
    }
}
