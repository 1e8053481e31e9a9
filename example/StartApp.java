import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.welnorix.btslightsticksim.MainActivity;
import com.welnorix.btslightsticksim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Starts the app with Robolectric as its host: the storage permission is granted as a user would
 * grant it, MainActivity is launched, the bundled archive is unpacked, and what the main screen
 * shows is printed. A picture of the window is saved to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller=Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity=controller.get();
        // The permission dialog is the host's: answer it with "Allow".
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        System.out.println("Unpacking the bundled data...");
        File fonts=new File(activity.getFilesDir(),"lightStickData/fontlist");
        for (int i=0;i<200 && loaded(activity,"fontList")==0;i++){
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title:        "+text(activity,R.id.maintext));
        System.out.println("Name on stick:"+" "+text(activity,R.id.nameonsticktext));
        System.out.println("Light speed:  "+text(activity,R.id.lightspeedtext));
        System.out.println("Light shader: "+((Switch)activity.findViewById(R.id.lightshaderswitch)).isChecked());
        System.out.println("Light sound:  "+text(activity,R.id.lightsoundtext));
        System.out.println("Light shake:  "+((Switch)activity.findViewById(R.id.lightshakeswitch)).isChecked());
        System.out.println("Sounds loaded: "+loaded(activity,"soundPaths")+", fonts loaded: "+loaded(activity,"fontList")
                +" (unpacked into "+fonts.getParent()+")");

        View root=activity.getWindow().getDecorView();
        Bitmap bitmap=Bitmap.createBitmap(root.getWidth(),root.getHeight(),Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture=new File("target/start.png");
        try (FileOutputStream out=new FileOutputStream(picture)){
            bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
        }
        System.out.println("Picture of the window: "+picture.getAbsolutePath());
    }

    static String text(MainActivity activity,int id){
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    /**
     * The lists are package-private fields of the app; the example lives outside its package.
     */
    static int loaded(MainActivity activity,String field) throws Exception {
        Field f=MainActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return ((List<?>)f.get(activity)).size();
    }
}
