/*
 * Runs the settings screen of a light-stick simulator. It loads saved choices from the
 * "lightdatapref" preferences, shows them on the main rows, and opens a dialog per setting: color,
 * name and font, speed, sound, and shake and sound settings. It also launches PlayStickActivity.
 * Sound files and fonts come from an asset archive that ExtractDataTask unpacks into filesDir on
 * first run; later runs read the unpacked folders directly. Either path fills soundPaths and
 * fontList, which MusicListAdapter and FontListAdapter then read. Dialog handlers write shared
 * fields such as colorPos, fontPos, nameItemPos, musicPos and musicUri, and each OK handler or
 * listener object commits them. prefs must be set before loadCustomData runs, because the loader
 * reads "fontselpos" through it.
 */
package com.welnorix.btslightsticksim;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.welnorix.btslightsticksim.Helper.ColorHelper;
import com.welnorix.btslightsticksim.Helper.RegularTextView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Activity that owns every dialog and adapter on this screen. Its fields are package-private, so
 * the same-package listener classes built with this activity as an argument can reach them.
 */
public class MainActivity extends AppCompatActivity{

    /**
     * Created and loaded in onCreate. It is shown after the stick screen is started, and only if
     * it has finished loading by then. onDestroy releases it.
     */
    private InterstitialAd interstitialAd;

    /**
     * lightShader and lightShake are saved the moment they change. shakeSound is saved only by the
     * settings dialog's OK. defaultColorSelected is reloaded from "isdefcolorsel" just before the
     * color dialog opens.
     */
    boolean defaultColorSelected=true,lightShader=true,lightShake=true,shakeSound=true;

    //if defaultColorSelected is true then colorpos should be required
    int colorPos=1,nameItemPos=0,lightSpeedPos=2,musicPos=0,soundSettingIndex=1,fontPos=0;

    /**
     * Filled in onCreate with eight preset labels, index 0 first.
     */
    ArrayList<String> nameList=new ArrayList<>();
    /**
     * Absolute paths of the unpacked sound files, sorted by path. musicPos indexes this list, and
     * its size is the row count of MusicListAdapter. The code here only ever appends to it.
     */
    ArrayList<String> soundPaths=new ArrayList<>();

    /**
     * Read from two integer-array resources. Indices 0 to 8 are used for the nine swatch
     * gradients, so each array needs at least nine entries or onCreate throws
     * ArrayIndexOutOfBoundsException.
     */
    int[] startColors,endColors;

    /**
     * Corner radius in pixels given to all nine swatch drawables.
     */
    float cornerRadius;
    /**
     * First stop of the title gradient. Picking a preset swatch also resets both color previews to
     * this color.
     */
    int pinkColor;

    /**
     * The nine swatch backgrounds are built once in onCreate and reused by every color dialog.
     * Stroke changes therefore carry over between dialog openings until a click or seek-bar drag
     * sets them again.
     */
    GradientDrawable gradientDrawable1,gradientDrawable2,
            gradientDrawable3,gradientDrawable4,
            gradientDrawable5,gradientDrawable6,
            gradientDrawable7,gradientDrawable8,gradientDrawable9;

    /**
     * Rebound to the new dialog's views each time showNameDialog runs. FontListAdapter's click
     * handler writes typefaces into whichever set is current.
     */
    TextView nameText1,nameText2,nameText3,nameText4,
            nameText5,nameText6,nameText7,nameText8;

    /**
     * Rows of the main screen. Each click handler swaps in the pressed background, then restores
     * it 100 ms later and does the row's action.
     */
    RelativeLayout lightColorButton,nameOnStickButton,lightSpeedButton,
            lightShaderButton,lightSoundButton,lightShakeButton,lightSettingsButton;

    /**
     * The menu icon opens a popup menu, and the show icon starts PlayStickActivity.
     */
    ImageView stickMenuButton,showStickButton;

    /**
     * Title whose Paint gets a two-color gradient shader in onCreate.
     */
    TextView mainText;

    /**
     * Main-screen views that show the saved color, name, speed and sound. selectedMusicName is
     * different: it lives in the sound dialog and is rebound each time that dialog opens.
     */
    View colorPreview;
    TextView nameOnStickText,lightSpeedText,lightSoundText,selectedMusicName;
    /**
     * The switch listeners save the new state right away. The matching rows toggle the switch, and
     * toggling runs those same listeners.
     */
    Switch lightShaderSwitch,lightShakeSwitch;

    /**
     * The sound currently chosen in the sound dialog. A list row sets it to a file Uri, the
     * ringtone picker sets it to the picked Uri, and opening the dialog sets it from the saved
     * choice. OK stores it as "musicuri" only when it is not null.
     */
    Uri musicUri;

    /**
     * Label for the chosen sound. It is loaded from "lightsoundname" (default "Music1"). A row tap
     * sets it to "Music N" and a picker result sets it to the ringtone's title.
     */
    String musicName;

    /**
     * A new adapter is made each time the sound dialog opens. onActivityResult refreshes it after
     * a picker result so that no row stays highlighted.
     */
    MusicListAdapter musicAdapter;

    SharedPreferences prefs;
    /**
     * One shared editor. Every save goes through commit, which writes synchronously before the
     * handler goes on.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * Banner is added to banner_container in onCreate and destroyed in onDestroy.
     */
    private AdView bannerAd;


    /**
     * Fetched once in onCreate. It is used for music row labels and as the fallback in
     * selectedFont.
     */
    Typeface regularTypeface;

    /**
     * Typefaces built from the unpacked font files in sorted path order. fontPos indexes this
     * list, its size is FontListAdapter's item count, and it stays empty until the font folder has
     * been read.
     */
    ArrayList<Typeface> fontList=new ArrayList<>();

    /**
     * This is the font at fontPos for the name dialog's labels. The regular typeface stands in
     * while fontList has no such entry, as before the archive has been extracted.
     */
    Typeface selectedFont(){
        // With fontPos 3 and two fonts loaded, 3 < 2 fails and the regular typeface is returned
        // instead of an IndexOutOfBoundsException.
        return fontPos<fontList.size() ? fontList.get(fontPos) : regularTypeface;
    }

    /**
     * This copies the stream into filesDir under outputFileName, replacing any file already there.
     * It returns null and logs the message on an IOException. Both streams are closed on either
     * path.
     */
    File copyStreamToFile(InputStream inputStream,String outputFileName) {
        // The file sits directly in the app's private files directory, named by the caller.
        File outputFile = new File(getFilesDir() + "/" + outputFileName);
        // Listing the existing inputStream variable as a resource, which Java 9 and later allow,
        // makes the try close the caller's stream as well as the output.
        try (inputStream; OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024];
            int len;
            // InputStream.read returns -1 at end of stream and otherwise at least one byte for a
            // non-empty buffer, so the loop ends exactly at end of input.
            while ((len = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Returned only after every chunk has been written, still inside the try, so the
            // streams close before the caller sees the file.
            return outputFile;

        } catch (IOException e) {
            Log.e("error", e.getMessage());
        }
        return null;
    }

    /**
     * This copies the named asset into filesDir under assetFileName and then unpacks every entry
     * into filesDir. The password is set only when the archive reports encryption. The copy is
     * written under a ".part" name and takes assetFileName only once every entry is unpacked. The
     * method returns true only when extraction finishes. It returns false after a ZipException or an
     * IOException, and the exception message is logged. It runs on the ExtractDataTask background
     * thread.
     */
    boolean extractAssetZip(String assetZipName,String secretKey,String assetFileName){
        // Asset names are relative to the APK's assets folder.
        AssetManager assetManager=this.getAssets();
        InputStream assetStream;
        try {
            assetStream = assetManager.open(assetZipName);
            // The copy is written as "<name>.part", so the finished marker name does not exist
            // while unpacking is still running or if it stops partway.
            File assetZip=copyStreamToFile(assetStream,assetFileName+".part");
            try {
                // zip4j reads the archive from the copied file, because it needs a file on disk
                // rather than the asset stream.
                ZipFile zipFile=new ZipFile(assetZip);
                // The password is applied only for an encrypted archive, so a plain archive
                // unpacks with the same call.
                if (zipFile.isEncrypted()){
                    zipFile.setPassword(secretKey);
                }
                // Entries are written under the filesDir root. The loaders look for
                // lightStickData/soundlist and lightStickData/fontlist beneath it, so the
                // archive's entries must carry those paths.
                zipFile.extractAll(getFilesDir()+"/");
                // Renaming comes last, so the marker checked by loadCustomData appears only after
                // extractAll has returned without a ZipException.
                assetZip.renameTo(new File(getFilesDir(),assetFileName));
            }catch (ZipException e){
                Log.e("error",e.getMessage());
                // An archive or password error reports failure, and onPostExecute shows its
                // failure toast.
                return false;
            }
            // Reached only when extractAll finished without throwing.
            return true;

        } catch (IOException e) {
            // Opening the asset fails with an IOException when no asset has that name, and the
            // method then returns false.
            Log.e("error",e.getMessage());
        }
        return false;
    }

    /**
     * On first run this starts ExtractDataTask, and the lists are filled later in its onPostExecute.
     * On later runs the extracted folders are read directly. The folder-reading code is duplicated
     * in onPostExecute, so the two copies must be changed together. Here the font folder is read
     * only when the sound folder exists.
     */
    void loadCustomData(){
        // The copied archive in filesDir marks that extraction has already run. extractAssetZip
        // gives the copy this name only after it has unpacked everything, so whether the file
        // exists is the only check made at startup.
        File markerFile=new File(getFilesDir()+"/lightStickData.zip");
        if (!markerFile.exists()){
            // The first and third arguments are the same name. The first is the asset to open and
            // the third is the name the finished copy is stored under in filesDir, which is the
            // marker checked above. The second is the archive password, passed through unchanged.
            new ExtractDataTask("lightStickData.zip","lst1dt","lightStickData.zip").execute();
        }else {
            // Only the sound folder's existence is checked here. The font folder is read inside
            // this branch.
            File folder=new File(getFilesDir()+"/lightStickData/soundlist");
            if (folder.exists()){
                // File.list gives no defined order, which is why the paths are sorted afterwards.
                String[] fileList=folder.list();
                for (int i=0;i<fileList.length;i++){
                    soundPaths.add(folder.getAbsolutePath()+"/"+fileList[i]);
                }
                // Sorting is by string, so "music10" comes before "music2". List positions, and so
                // saved musicPos values, follow this order.
                if (soundPaths.size()>0){
                    Collections.sort(soundPaths);
                }
                File fontFolder=new File(getFilesDir()+"/lightStickData/fontlist");
                if (fontFolder.exists()){
                    String[] fontFileList=fontFolder.list();
                    ArrayList<String> fontPaths=new ArrayList<>();
                    for (int i=0;i<fontFileList.length;i++){
                        fontPaths.add(fontFolder.getAbsolutePath()+"/"+fontFileList[i]);
                    }
                    if (fontPaths.size()>0){
                        Collections.sort(fontPaths);
                        // Fonts are loaded in sorted path order, so a saved "fontselpos" always
                        // points at the same file as long as the folder contents stay the same.
                        for (int i=0;i<fontPaths.size();i++){
                            fontList.add(Typeface.createFromFile(fontPaths.get(i)));
                        }
                    }
                }
                try{
                    // Applies the saved font to the main name label. The catch absorbs the
                    // IndexOutOfBoundsException raised when the saved index is past the end of
                    // fontList, and the label keeps its current typeface.
                    fontPos=prefs.getInt("fontselpos",0);
                    nameOnStickText.setTypeface(fontList.get(fontPos));
                }catch (Exception e){

                }

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 102 is handled, which is the ringtone picker started from the sound dialog.
        // Any other code or a cancelled picker leaves the sound choice unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            if (requestCode==102){
                // Both the picked Uri and the title lookup depend on the picker's result data.
                Uri tempUri=data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (tempUri != null) {
                    musicUri=tempUri;
                    try {
                        // The title lookup sits in a try. If it fails, musicName keeps its
                        // previous label and the selected-name view is left as it was.
                        Ringtone ringtone= RingtoneManager.getRingtone(MainActivity.this,musicUri);
                        musicName=ringtone.getTitle(MainActivity.this);
                        selectedMusicName.setText(musicName);
                        selectedMusicName.setVisibility(View.VISIBLE);
                    }catch (Exception e){}
                    try{
                        // Setting musicPos to -1 means no list row matches in onBindViewHolder. It
                        // also makes the OK handler save "musicsel" as -1, so the next dialog
                        // opening rebuilds the choice from "musicuri".
                        musicPos=-1;
                        musicAdapter.notifyDataSetChanged();
                    }catch (Exception e){}

                    // The toast is shown even if the title lookup or the list refresh threw.
                    Toast.makeText(this, "Custom sound selected", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The exit prompt replaces the default back behavior and cannot be cancelled, so only Yes
        // or No closes it.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("Do you want to exit ?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only Yes finishes the activity. No has a null listener and simply dismisses the
                // dialog.
                finish();
            }
        });
        builder.setNegativeButton("No",null);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ad unit id comes from a string resource. Loading starts now so the ad may be ready
        // by the time the stick screen is opened.
        interstitialAd=new InterstitialAd(this,getString(R.string.interstitial));
        interstitialAd.loadAd();

        // The banner is added to the layout container before it loads.
        bannerAd=new AdView(this,getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer=findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();

        // Must come before loadCustomData below, which reads "fontselpos" through prefs.
        prefs=getSharedPreferences("lightdatapref",MODE_PRIVATE);
        prefsEditor=prefs.edit();

        pinkColor=Color.parseColor("#f772d1");
        // Second stop of the title gradient.
        int color3=Color.parseColor("#c872f2");
        regularTypeface=RegularTextView.getRegularTypeface(this);

        cornerRadius=20;

        // Eight labels with indexes 0 to 7, the same range nameItemPos uses for preset rows.
        nameList.add("BTS");
        nameList.add("Jin");
        nameList.add("Suga");
        nameList.add("J-Hope");
        nameList.add("RM");
        nameList.add("Jimin");
        nameList.add("V");
        nameList.add("Jungkook");

        stickMenuButton=findViewById(R.id.stickmenu);

        showStickButton=findViewById(R.id.stickshow);

        lightColorButton=findViewById(R.id.lightcolor);

        nameOnStickButton=findViewById(R.id.nameonstick);

        lightSpeedButton=findViewById(R.id.lightspeed);

        lightShaderButton=findViewById(R.id.lightshader);

        lightSoundButton=findViewById(R.id.lightsound);

        lightShakeButton=findViewById(R.id.lightshake);

        lightSettingsButton=findViewById(R.id.lightsettings);

        colorPreview=findViewById(R.id.lightcolorpreview);

        nameOnStickText=findViewById(R.id.nameonsticktext);

        lightSpeedText=findViewById(R.id.lightspeedtext);

        lightShaderSwitch=findViewById(R.id.lightshaderswitch);

        lightSoundText=findViewById(R.id.lightsoundtext);

        lightShakeSwitch=findViewById(R.id.lightshakeswitch);

        mainText=findViewById(R.id.maintext);

        startColors=getResources().getIntArray(R.array.gradientColors1);
        endColors=getResources().getIntArray(R.array.gradientColors2);

        // The shader is set on the title's Paint, so the text is drawn with the gradient instead
        // of the plain text color.
        Shader textShader1= new LinearGradient(0, 0, 0, 0,
                new int[]{pinkColor,color3},
                new float[]{0, 1}, Shader.TileMode.MIRROR);
        mainText.getPaint().setShader(textShader1);

        // Each swatch i runs top to bottom from startColors[i] to endColors[i]. For example,
        // swatch 3 uses index 2 of each array.
        gradientDrawable1=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColors[0],endColors[0]});
        gradientDrawable2=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColors[1],endColors[1]});
        gradientDrawable3=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColors[2],endColors[2]});
        gradientDrawable4=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColors[3],endColors[3]});
        gradientDrawable5=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColors[4],endColors[4]});
        gradientDrawable6=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColors[5],endColors[5]});
        gradientDrawable7=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColors[6],endColors[6]});
        gradientDrawable8=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColors[7],endColors[7]});
        gradientDrawable9=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{startColors[8],endColors[8]});

        // Every swatch is a rectangle with cornerRadius corners. A white 10-pixel stroke is added
        // later to mark the selected one.
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable3.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable4.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable5.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable6.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable7.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable8.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable9.setShape(GradientDrawable.RECTANGLE);

        gradientDrawable1.setCornerRadius(cornerRadius);
        gradientDrawable2.setCornerRadius(cornerRadius);
        gradientDrawable3.setCornerRadius(cornerRadius);
        gradientDrawable4.setCornerRadius(cornerRadius);
        gradientDrawable5.setCornerRadius(cornerRadius);
        gradientDrawable6.setCornerRadius(cornerRadius);
        gradientDrawable7.setCornerRadius(cornerRadius);
        gradientDrawable8.setCornerRadius(cornerRadius);
        gradientDrawable9.setCornerRadius(cornerRadius);

        // Storage permission is requested at runtime from API 23. If it is not yet granted,
        // loading the sounds and fonts waits for the result with request code 101, whether it
        // grants or refuses. Below API 23 the load happens at once.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                this.requestPermissions( new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }else {
                loadCustomData();
            }
        }else {
            loadCustomData();
        }


        // A missing preference reads as the sentinel -11. Only when both stored ends exist is the
        // saved gradient shown; otherwise the fixed pair below is used.
        int actColor1=prefs.getInt("actcolor1",-11);
        int actColor2=prefs.getInt("actcolor2",-11);
        if (actColor1!=-11 && actColor2!=-11){
            GradientDrawable actGrad=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{actColor1,actColor2});
            colorPreview.setBackground(actGrad);
        }else{
            GradientDrawable actGrad=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{-2752771,-9437219});
            colorPreview.setBackground(actGrad);
        }

        // On first run the extraction task is still running, so fontList is empty and the catch is
        // taken. ExtractDataTask.onPostExecute applies the font once the files exist.
        try{
            fontPos=prefs.getInt("fontselpos",0);
            nameOnStickText.setTypeface(fontList.get(fontPos));
        }catch (Exception e){

        }
        // The main label shows the saved name, or a built-in default before any name has been
        // saved.
        nameOnStickText.setText(prefs.getString("nameonstick","BTS"));


        // Speed codes 1 to 4 map to four labels. Any other stored value leaves the layout's own
        // text.
        lightSpeedPos=prefs.getInt("lightspeedpos",2);
        switch (lightSpeedPos){
            case 1:
                lightSpeedText.setText("Low");
                break;

            case 2:
                lightSpeedText.setText("Average");
                break;

            case 3:
                lightSpeedText.setText("Fast");
                break;

            case 4:
                lightSpeedText.setText("Super Fast");
                break;
        }

        lightShader=prefs.getBoolean("lightshader",true);
        // The switch is set before its listener is registered further down, so this initial state
        // causes no preference write.
        lightShaderSwitch.setChecked(lightShader);

        musicName=prefs.getString("lightsoundname","Music1");
        // Shows the saved sound label, which is "Music1" before anything has been saved.
        lightSoundText.setText(musicName);

        lightShake=prefs.getBoolean("lightshakecolor",true);
        lightShakeSwitch.setChecked(lightShake);


        // Pattern used by every row: show the pressed background, then after 100 ms on the main
        // thread restore it and act. The delay lets the pressed state be seen.
        lightColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightColorButton.setBackgroundResource(R.drawable.itembg_pressed);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lightColorButton.setBackgroundResource(R.drawable.itembg);
                        // Reloads the saved color state before the dialog opens, so swatch or
                        // slider changes from a cancelled dialog are dropped.
                        colorPos=prefs.getInt("colorpos",1);
                        defaultColorSelected=prefs.getBoolean("isdefcolorsel",true);
                        showColorDialog();
                    }
                },100);
            }
        });

        nameOnStickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameOnStickButton.setBackgroundResource(R.drawable.itembg_pressed);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nameOnStickButton.setBackgroundResource(R.drawable.itembg);
                        showNameDialog();
                    }
                },100);
            }
        });

        lightSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightSpeedButton.setBackgroundResource(R.drawable.itembg_pressed);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lightSpeedButton.setBackgroundResource(R.drawable.itembg);
                        showSpeedDialog();
                    }
                },100);
            }
        });

        lightShaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightShaderButton.setBackgroundResource(R.drawable.itembg_pressed);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lightShaderButton.setBackgroundResource(R.drawable.itembg);
                        // setChecked here also runs the switch listener, which assigns the same
                        // value and commits once more.
                        lightShader=!lightShader;
                        lightShaderSwitch.setChecked(lightShader);
                        prefsEditor.putBoolean("lightshader",lightShader);
                        prefsEditor.commit();
                    }
                },100);
            }
        });

        lightShaderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Tapping the switch directly saves the new state right away.
                lightShader=isChecked;
                prefsEditor.putBoolean("lightshader",lightShader);
                prefsEditor.commit();
            }
        });

        lightSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightSoundButton.setBackgroundResource(R.drawable.itembg_pressed);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lightSoundButton.setBackgroundResource(R.drawable.itembg);
                        // The sound dialog reads soundPaths, which is still empty while first-run
                        // extraction is going.
                        showSoundDialog();
                    }
                },100);
            }
        });

        lightShakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightShakeButton.setBackgroundResource(R.drawable.itembg_pressed);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lightShakeButton.setBackgroundResource(R.drawable.itembg);
                        // As with the shader row, toggling the switch here also runs its listener,
                        // which commits the same value again.
                        lightShake=!lightShake;
                        lightShakeSwitch.setChecked(lightShake);
                        prefsEditor.putBoolean("lightshakecolor",lightShake);
                        prefsEditor.commit();
                    }
                },100);
            }
        });

        lightShakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored key "lightshakecolor" is the one onCreate reads back.
                lightShake=isChecked;
                prefsEditor.putBoolean("lightshakecolor",lightShake);
                prefsEditor.commit();
            }
        });

        lightSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightSettingsButton.setBackgroundResource(R.drawable.itembg_pressed);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lightSettingsButton.setBackgroundResource(R.drawable.itembg);
                        // The settings dialog saves only when its OK is pressed.
                        showSettingsDialog();
                    }
                },100);
            }
        });

        showStickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickButton.setImageResource(R.drawable.showstick_pressed);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showStickButton.setImageResource(R.drawable.showstick);
                        // The stick screen is started first. The interstitial is shown only if it
                        // has loaded; otherwise the stick screen opens without one.
                        startActivity(new Intent(MainActivity.this,PlayStickActivity.class));
                        if (interstitialAd.isAdLoaded()){
                            interstitialAd.show();
                        }
                    }
                },100);
            }
        });

        stickMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new popup is built on every tap. Items are matched by their titles, so
                        // a title must be changed both where it is added and where it is compared.
                        PopupMenu popupMenu=new PopupMenu(MainActivity.this,stickMenuButton);
                        popupMenu.getMenu().add("Share App");
                        popupMenu.getMenu().add("Rate App");
                        popupMenu.getMenu().add("Privacy policy");
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getTitle().equals("Share App")) {
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    // Shares the app name plus a store link built from the package
                                    // name, through the system chooser.
                                    i.putExtra(Intent.EXTRA_TEXT, "Try this awesome application "+getResources().getString(R.string.app_name)+" .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
                                    startActivity(Intent.createChooser(i, "Share using"));
                                }else if (item.getTitle().equals("Rate App")){
                                    // A small dialog without a title. Its only wired button opens
                                    // the store page for this package, then closes the dialog.
                                    final Dialog rateDialog=new Dialog(MainActivity.this);
                                    rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    rateDialog.setContentView(R.layout.light_rateusmain);

                                    TextView rateButton=rateDialog.findViewById(R.id.ratenowbutton);
                                    rateButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                                    rateDialog.dismiss();
                                                }
                                            },100);
                                        }
                                    });

                                    // Same slide animation and 0.95 dim used by every custom
                                    // dialog here.
                                    rateDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
                                    WindowManager.LayoutParams layoutParams=rateDialog.getWindow().getAttributes();
                                    layoutParams.dimAmount = 0.95f;
                                    rateDialog.getWindow().setAttributes(layoutParams);
                                    rateDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                    rateDialog.show();
                                }else if (item.getTitle().equals("Privacy policy")){
                                    startActivity(new Intent(MainActivity.this,PrivacyPolicyActivity.class));
                                }

                                // Returning false does not stop the action already taken for the
                                // item.
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                },100);
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Both ad objects are released before the superclass teardown. The null checks cover an
        // onCreate that failed before creating them.
        if (bannerAd!=null){
            bannerAd.destroy();
        }
        if (interstitialAd!=null){
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only request code 101, the storage request from onCreate, is handled. An empty grantResults
     * array is ignored. Either answer triggers the load that onCreate postponed. A value other
     * than 0 (PERMISSION_GRANTED) in grantResults[0] also shows the settings prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, and then nothing is loaded
        // until the next start.
        if (grantResults!=null && grantResults.length>0 && requestCode==101){
            // The data is unpacked into filesDir, which needs no permission, so it is loaded
            // whichever the answer.
            loadCustomData();
            if (grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                AlertDialog.Builder alert=new AlertDialog.Builder(this);
                alert.setTitle("Permission Required");
                alert.setMessage("This app may not work correctly without the requested permission. Open the app setting screen to modify app permission");
                // The "Open Settings" action is attached to the negative button, so it is the only
                // button this alert shows.
                alert.setNegativeButton("Open Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A "package" Uri with this app's package name opens the app's own details
                        // screen in system settings.
                        Uri uri=Uri.fromParts("package",getApplicationContext().getPackageName(),null);
                        Intent intent=new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(uri);
                        // The settings screen is started as a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                alert.create().show();
            }
        }
    }

    //Show custom dialog definition
    void showColorDialog(){
        // Builds the color dialog: nine preset swatches and two color seek bars, each with a
        // preview. Tapping a swatch sets defaultColorSelected and colorPos, ticks that swatch and
        // resets both bars. Dragging a bar clears every tick and marks the choice as custom. The
        // saved state is restored at the end by simulating a click on the saved swatch, or by
        // restoring the saved bar progress. Saving and cancelling are done by
        // ColorDialogOkListener and ColorDialogCancelListener.
        final Dialog colorDialog=new Dialog(this);
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.setContentView(R.layout.light_color_dialog);

        // Swatch views inside the dialog. Clicks are taken on the enclosing relDefColor layouts.
        final View defaultColor1=colorDialog.findViewById(R.id.defcolor1);
        final View defaultColor2=colorDialog.findViewById(R.id.defcolor2);
        final View defaultColor3=colorDialog.findViewById(R.id.defcolor3);
        final View defaultColor4=colorDialog.findViewById(R.id.defcolor4);
        final View defaultColor5=colorDialog.findViewById(R.id.defcolor5);
        final View defaultColor6=colorDialog.findViewById(R.id.defcolor6);
        final View defaultColor7=colorDialog.findViewById(R.id.defcolor7);
        final View defaultColor8=colorDialog.findViewById(R.id.defcolor8);
        final View defaultColor9=colorDialog.findViewById(R.id.defcolor9);


       // Clickable wrappers for the nine swatches. performClick on these is also how the saved
       // preset is restored.
       final RelativeLayout relDefColor1=colorDialog.findViewById(R.id.reldefcolor1);
       final RelativeLayout relDefColor2=colorDialog.findViewById(R.id.reldefcolor2);
       final RelativeLayout relDefColor3=colorDialog.findViewById(R.id.reldefcolor3);
       final RelativeLayout relDefColor4=colorDialog.findViewById(R.id.reldefcolor4);
       final RelativeLayout relDefColor5=colorDialog.findViewById(R.id.reldefcolor5);
       final RelativeLayout relDefColor6=colorDialog.findViewById(R.id.reldefcolor6);
       final RelativeLayout relDefColor7=colorDialog.findViewById(R.id.reldefcolor7);
       final RelativeLayout relDefColor8=colorDialog.findViewById(R.id.reldefcolor8);
       final RelativeLayout relDefColor9=colorDialog.findViewById(R.id.reldefcolor9);

       //preview color views
        final View colorView1=colorDialog.findViewById(R.id.previewcolor1);
        // The two previews follow seek bar 1 and seek bar 2 respectively.
        final View colorView2=colorDialog.findViewById(R.id.previewcolor2);

        //color seekbars
        final ColorHelper colorSeekBar1=colorDialog.findViewById(R.id.colorseekbar1);
        // ColorHelper is the project's color seek bar. It reports changes through
        // ColorChangeListener and gives the current color through getColor.
        final ColorHelper colorSeekBar2=colorDialog.findViewById(R.id.colorseekbar2);

        TextView okButton=colorDialog.findViewById(R.id.okbutton);
        TextView cancelButton=colorDialog.findViewById(R.id.cancelbutton);

        final ImageView tic1=colorDialog.findViewById(R.id.tick1);
        // One tick per swatch. Each handler makes exactly one tick visible, and a seek-bar drag
        // hides all of them.
        final ImageView tic2=colorDialog.findViewById(R.id.tick2);
        final ImageView tic3=colorDialog.findViewById(R.id.tick3);
        final ImageView tic4=colorDialog.findViewById(R.id.tick4);
        final ImageView tic5=colorDialog.findViewById(R.id.tick5);
        final ImageView tic6=colorDialog.findViewById(R.id.tick6);
        final ImageView tic7=colorDialog.findViewById(R.id.tick7);
        final ImageView tic8=colorDialog.findViewById(R.id.tick8);
        final ImageView tic9=colorDialog.findViewById(R.id.tick9);

        // The shared drawables are attached here, so strokes set in earlier dialogs show until a
        // handler below resets them.
        defaultColor1.setBackground(gradientDrawable1);
        defaultColor2.setBackground(gradientDrawable2);
        defaultColor3.setBackground(gradientDrawable3);
        defaultColor4.setBackground(gradientDrawable4);
        defaultColor5.setBackground(gradientDrawable5);
        defaultColor6.setBackground(gradientDrawable6);
        defaultColor7.setBackground(gradientDrawable7);
        defaultColor8.setBackground(gradientDrawable8);
        defaultColor9.setBackground(gradientDrawable9);

        relDefColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swatch 1 gives colorPos 1; the later swatches give 2 to 9 in order, matching the
                // saved "colorpos" values.
                defaultColorSelected=true;
                colorPos=1;
                tic1.setVisibility(View.VISIBLE);
                tic2.setVisibility(View.GONE);
                tic3.setVisibility(View.GONE);
                tic4.setVisibility(View.GONE);
                tic5.setVisibility(View.GONE);
                tic6.setVisibility(View.GONE);
                tic7.setVisibility(View.GONE);
                tic8.setVisibility(View.GONE);
                tic9.setVisibility(View.GONE);

                // Only the chosen swatch gets a visible white 10-pixel stroke; the others are made
                // transparent.
                gradientDrawable1.setStroke(10,Color.WHITE);
                gradientDrawable2.setStroke(10,Color.TRANSPARENT);
                gradientDrawable3.setStroke(10,Color.TRANSPARENT);
                gradientDrawable4.setStroke(10,Color.TRANSPARENT);
                gradientDrawable5.setStroke(10,Color.TRANSPARENT);
                gradientDrawable6.setStroke(10,Color.TRANSPARENT);
                gradientDrawable7.setStroke(10,Color.TRANSPARENT);
                gradientDrawable8.setStroke(10,Color.TRANSPARENT);
                gradientDrawable9.setStroke(10,Color.TRANSPARENT);

                // Resetting both bars and previews shows that a preset, not a custom pair, is
                // chosen. The bar listeners act only when fromUser is true, so these resets do not
                // undo the selection.
                colorSeekBar1.setProgress(0);
                colorSeekBar2.setProgress(0);

                colorView1.setBackgroundColor(pinkColor);
                colorView2.setBackgroundColor(pinkColor);
            }
        });

        // Same steps as swatch 1, with colorPos 2 and swatch 2 outlined.
        relDefColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultColorSelected=true;
                colorPos=2;
                tic1.setVisibility(View.GONE);
                tic2.setVisibility(View.VISIBLE);
                tic3.setVisibility(View.GONE);
                tic4.setVisibility(View.GONE);
                tic5.setVisibility(View.GONE);
                tic6.setVisibility(View.GONE);
                tic7.setVisibility(View.GONE);
                tic8.setVisibility(View.GONE);
                tic9.setVisibility(View.GONE);

                gradientDrawable1.setStroke(10,Color.TRANSPARENT);
                gradientDrawable2.setStroke(10,Color.WHITE);
                gradientDrawable3.setStroke(10,Color.TRANSPARENT);
                gradientDrawable4.setStroke(10,Color.TRANSPARENT);
                gradientDrawable5.setStroke(10,Color.TRANSPARENT);
                gradientDrawable6.setStroke(10,Color.TRANSPARENT);
                gradientDrawable7.setStroke(10,Color.TRANSPARENT);
                gradientDrawable8.setStroke(10,Color.TRANSPARENT);
                gradientDrawable9.setStroke(10,Color.TRANSPARENT);

                colorSeekBar1.setProgress(0);
                colorSeekBar2.setProgress(0);

                colorView1.setBackgroundColor(pinkColor);
                colorView2.setBackgroundColor(pinkColor);
            }
        });

        // From swatch 3 on, unselected swatches get a zero-width stroke rather than a transparent
        // 10-pixel one. Either way, only the chosen swatch shows an outline.
        relDefColor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultColorSelected=true;
                colorPos=3;
                tic1.setVisibility(View.GONE);
                tic2.setVisibility(View.GONE);
                tic3.setVisibility(View.VISIBLE);
                tic4.setVisibility(View.GONE);
                tic5.setVisibility(View.GONE);
                tic6.setVisibility(View.GONE);
                tic7.setVisibility(View.GONE);
                tic8.setVisibility(View.GONE);
                tic9.setVisibility(View.GONE);

                gradientDrawable1.setStroke(0,Color.TRANSPARENT);
                gradientDrawable2.setStroke(0,Color.TRANSPARENT);
                gradientDrawable3.setStroke(10,Color.WHITE);
                gradientDrawable4.setStroke(0,Color.TRANSPARENT);
                gradientDrawable5.setStroke(0,Color.TRANSPARENT);
                gradientDrawable6.setStroke(0,Color.TRANSPARENT);
                gradientDrawable7.setStroke(0,Color.TRANSPARENT);
                gradientDrawable8.setStroke(0,Color.TRANSPARENT);
                gradientDrawable9.setStroke(0,Color.TRANSPARENT);

                colorSeekBar1.setProgress(0);
                colorSeekBar2.setProgress(0);

                colorView1.setBackgroundColor(pinkColor);
                colorView2.setBackgroundColor(pinkColor);
            }
        });

        // Swatch 4: colorPos 4, tick 4 and stroke 4.
        relDefColor4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultColorSelected=true;
                colorPos=4;
                tic1.setVisibility(View.GONE);
                tic2.setVisibility(View.GONE);
                tic3.setVisibility(View.GONE);
                tic4.setVisibility(View.VISIBLE);
                tic5.setVisibility(View.GONE);
                tic6.setVisibility(View.GONE);
                tic7.setVisibility(View.GONE);
                tic8.setVisibility(View.GONE);
                tic9.setVisibility(View.GONE);

                gradientDrawable1.setStroke(0,Color.TRANSPARENT);
                gradientDrawable2.setStroke(0,Color.TRANSPARENT);
                gradientDrawable3.setStroke(0,Color.TRANSPARENT);
                gradientDrawable4.setStroke(10,Color.WHITE);
                gradientDrawable5.setStroke(0,Color.TRANSPARENT);
                gradientDrawable6.setStroke(0,Color.TRANSPARENT);
                gradientDrawable7.setStroke(0,Color.TRANSPARENT);
                gradientDrawable8.setStroke(0,Color.TRANSPARENT);
                gradientDrawable9.setStroke(0,Color.TRANSPARENT);

                colorSeekBar1.setProgress(0);
                colorSeekBar2.setProgress(0);

                colorView1.setBackgroundColor(pinkColor);
                colorView2.setBackgroundColor(pinkColor);
            }
        });

        // Swatch 5: colorPos 5, tick 5 and stroke 5.
        relDefColor5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultColorSelected=true;
                colorPos=5;
                tic1.setVisibility(View.GONE);
                tic2.setVisibility(View.GONE);
                tic3.setVisibility(View.GONE);
                tic4.setVisibility(View.GONE);
                tic5.setVisibility(View.VISIBLE);
                tic6.setVisibility(View.GONE);
                tic7.setVisibility(View.GONE);
                tic8.setVisibility(View.GONE);
                tic9.setVisibility(View.GONE);

                gradientDrawable1.setStroke(0,Color.TRANSPARENT);
                gradientDrawable2.setStroke(0,Color.TRANSPARENT);
                gradientDrawable3.setStroke(0,Color.TRANSPARENT);
                gradientDrawable4.setStroke(0,Color.TRANSPARENT);
                gradientDrawable5.setStroke(10,Color.WHITE);
                gradientDrawable6.setStroke(0,Color.TRANSPARENT);
                gradientDrawable7.setStroke(0,Color.TRANSPARENT);
                gradientDrawable8.setStroke(0,Color.TRANSPARENT);
                gradientDrawable9.setStroke(0,Color.TRANSPARENT);

                colorSeekBar1.setProgress(0);
                colorSeekBar2.setProgress(0);

                colorView1.setBackgroundColor(pinkColor);
                colorView2.setBackgroundColor(pinkColor);
            }
        });

        // Swatch 6: colorPos 6, tick 6 and stroke 6.
        relDefColor6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultColorSelected=true;
                colorPos=6;
                tic1.setVisibility(View.GONE);
                tic2.setVisibility(View.GONE);
                tic3.setVisibility(View.GONE);
                tic4.setVisibility(View.GONE);
                tic5.setVisibility(View.GONE);
                tic6.setVisibility(View.VISIBLE);
                tic7.setVisibility(View.GONE);
                tic8.setVisibility(View.GONE);
                tic9.setVisibility(View.GONE);

                gradientDrawable1.setStroke(0,Color.TRANSPARENT);
                gradientDrawable2.setStroke(0,Color.TRANSPARENT);
                gradientDrawable3.setStroke(0,Color.TRANSPARENT);
                gradientDrawable4.setStroke(0,Color.TRANSPARENT);
                gradientDrawable5.setStroke(0,Color.TRANSPARENT);
                gradientDrawable6.setStroke(10,Color.WHITE);
                gradientDrawable7.setStroke(0,Color.TRANSPARENT);
                gradientDrawable8.setStroke(0,Color.TRANSPARENT);
                gradientDrawable9.setStroke(0,Color.TRANSPARENT);

                colorSeekBar1.setProgress(0);
                colorSeekBar2.setProgress(0);

                colorView1.setBackgroundColor(pinkColor);
                colorView2.setBackgroundColor(pinkColor);
            }
        });

        // Swatch 7: colorPos 7, tick 7 and stroke 7.
        relDefColor7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultColorSelected=true;
                colorPos=7;
                tic1.setVisibility(View.GONE);
                tic2.setVisibility(View.GONE);
                tic3.setVisibility(View.GONE);
                tic4.setVisibility(View.GONE);
                tic5.setVisibility(View.GONE);
                tic6.setVisibility(View.GONE);
                tic7.setVisibility(View.VISIBLE);
                tic8.setVisibility(View.GONE);
                tic9.setVisibility(View.GONE);

                gradientDrawable1.setStroke(0,Color.TRANSPARENT);
                gradientDrawable2.setStroke(0,Color.TRANSPARENT);
                gradientDrawable3.setStroke(0,Color.TRANSPARENT);
                gradientDrawable4.setStroke(0,Color.TRANSPARENT);
                gradientDrawable5.setStroke(0,Color.TRANSPARENT);
                gradientDrawable6.setStroke(0,Color.TRANSPARENT);
                gradientDrawable7.setStroke(10,Color.WHITE);
                gradientDrawable8.setStroke(0,Color.TRANSPARENT);
                gradientDrawable9.setStroke(0,Color.TRANSPARENT);

                colorSeekBar1.setProgress(0);
                colorSeekBar2.setProgress(0);

                colorView1.setBackgroundColor(pinkColor);
                colorView2.setBackgroundColor(pinkColor);
            }
        });

        // Swatch 8: colorPos 8, tick 8 and stroke 8.
        relDefColor8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultColorSelected=true;
                colorPos=8;
                tic1.setVisibility(View.GONE);
                tic2.setVisibility(View.GONE);
                tic3.setVisibility(View.GONE);
                tic4.setVisibility(View.GONE);
                tic5.setVisibility(View.GONE);
                tic6.setVisibility(View.GONE);
                tic7.setVisibility(View.GONE);
                tic8.setVisibility(View.VISIBLE);
                tic9.setVisibility(View.GONE);

                gradientDrawable1.setStroke(0,Color.TRANSPARENT);
                gradientDrawable2.setStroke(0,Color.TRANSPARENT);
                gradientDrawable3.setStroke(0,Color.TRANSPARENT);
                gradientDrawable4.setStroke(0,Color.TRANSPARENT);
                gradientDrawable5.setStroke(0,Color.TRANSPARENT);
                gradientDrawable6.setStroke(0,Color.TRANSPARENT);
                gradientDrawable7.setStroke(0,Color.TRANSPARENT);
                gradientDrawable8.setStroke(10,Color.WHITE);
                gradientDrawable9.setStroke(0,Color.TRANSPARENT);

                colorSeekBar1.setProgress(0);
                colorSeekBar2.setProgress(0);

                colorView1.setBackgroundColor(pinkColor);
                colorView2.setBackgroundColor(pinkColor);
            }
        });

        // Swatch 9, the last: colorPos 9, tick 9 and stroke 9.
        relDefColor9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultColorSelected=true;
                colorPos=9;
                tic1.setVisibility(View.GONE);
                tic2.setVisibility(View.GONE);
                tic3.setVisibility(View.GONE);
                tic4.setVisibility(View.GONE);
                tic5.setVisibility(View.GONE);
                tic6.setVisibility(View.GONE);
                tic7.setVisibility(View.GONE);
                tic8.setVisibility(View.GONE);
                tic9.setVisibility(View.VISIBLE);

                gradientDrawable1.setStroke(0,Color.TRANSPARENT);
                gradientDrawable2.setStroke(0,Color.TRANSPARENT);
                gradientDrawable3.setStroke(0,Color.TRANSPARENT);
                gradientDrawable4.setStroke(0,Color.TRANSPARENT);
                gradientDrawable5.setStroke(0,Color.TRANSPARENT);
                gradientDrawable6.setStroke(0,Color.TRANSPARENT);
                gradientDrawable7.setStroke(0,Color.TRANSPARENT);
                gradientDrawable8.setStroke(0,Color.TRANSPARENT);
                gradientDrawable9.setStroke(10,Color.WHITE);

                colorSeekBar1.setProgress(0);
                colorSeekBar2.setProgress(0);

                colorView1.setBackgroundColor(pinkColor);
                colorView2.setBackgroundColor(pinkColor);
            }
        });

        // Only user drags switch to a custom color. colorPos keeps its last preset, which is why
        // defaultColorSelected decides which of the two is in effect.
        colorSeekBar1.setOnColorChangeListener(new ColorHelper.ColorChangeListener() {
            @Override
            public void onStartTrackingTouch(ColorHelper colorHelper) {

            }

            @Override
            public void onColorChanged(ColorHelper colorHelper, int color, boolean fromUser) {
                if (fromUser){
                    defaultColorSelected=false;
                    tic1.setVisibility(View.GONE);
                    tic2.setVisibility(View.GONE);
                    tic3.setVisibility(View.GONE);
                    tic4.setVisibility(View.GONE);
                    tic5.setVisibility(View.GONE);
                    tic6.setVisibility(View.GONE);
                    tic7.setVisibility(View.GONE);
                    tic8.setVisibility(View.GONE);
                    tic9.setVisibility(View.GONE);

                    gradientDrawable1.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable2.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable3.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable4.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable5.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable6.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable7.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable8.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable9.setStroke(0,Color.TRANSPARENT);

                    // Only preview 1 follows this bar. Preview 2 keeps its color until bar 2 is
                    // dragged.
                    colorView1.setBackgroundColor(color);
                }
            }

            @Override
            public void onStopTrackingTouch(ColorHelper colorHelper) {

            }
        });

        // Mirror of bar 1's listener, except that it feeds preview 2.
        colorSeekBar2.setOnColorChangeListener(new ColorHelper.ColorChangeListener() {
            @Override
            public void onStartTrackingTouch(ColorHelper colorHelper) {

            }

            @Override
            public void onColorChanged(ColorHelper colorHelper, int color, boolean fromUser) {
                if (fromUser){
                    defaultColorSelected=false;
                    tic1.setVisibility(View.GONE);
                    tic2.setVisibility(View.GONE);
                    tic3.setVisibility(View.GONE);
                    tic4.setVisibility(View.GONE);
                    tic5.setVisibility(View.GONE);
                    tic6.setVisibility(View.GONE);
                    tic7.setVisibility(View.GONE);
                    tic8.setVisibility(View.GONE);
                    tic9.setVisibility(View.GONE);

                    gradientDrawable1.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable2.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable3.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable4.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable5.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable6.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable7.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable8.setStroke(0,Color.TRANSPARENT);
                    gradientDrawable9.setStroke(0,Color.TRANSPARENT);

                    colorView2.setBackgroundColor(color);
                }
            }

            @Override
            public void onStopTrackingTouch(ColorHelper colorHelper) {

            }
        });

        // The listeners are registered by now, so performClick runs the swatch handler at once.
        // For example, saved colorPos 3 ticks swatch 3 and outlines gradientDrawable3. A colorPos
        // outside 1 to 9 selects nothing.
        if (defaultColorSelected){
            switch (colorPos){
                case 1:
                    relDefColor1.performClick();
                    break;

                case 2:
                    relDefColor2.performClick();
                    break;

                case 3:
                    relDefColor3.performClick();
                    break;

                case 4:
                    relDefColor4.performClick();
                    break;

                case 5:
                    relDefColor5.performClick();
                    break;

                case 6:
                    relDefColor6.performClick();
                    break;

                case 7:
                    relDefColor7.performClick();
                    break;

                case 8:
                    relDefColor8.performClick();
                    break;

                case 9:
                    relDefColor9.performClick();
                    break;
            }
        }else {
            // Custom state: each bar gets its saved progress, with 0 when nothing is stored, and
            // each preview is painted from the bar's resulting color.
            int seekBarProgress1=prefs.getInt("seekprogress1",0);
            int seekBarProgress2=prefs.getInt("seekprogress2",0);
            colorSeekBar1.setProgress(seekBarProgress1);
            colorSeekBar2.setProgress(seekBarProgress2);

            colorView1.setBackgroundColor(colorSeekBar1.getColor());
            colorView2.setBackgroundColor(colorSeekBar2.getColor());
        }



        // The OK listener is given both bars so it can read their colors and progress when it
        // saves.
        okButton.setOnClickListener(new ColorDialogOkListener(this,colorSeekBar1,colorSeekBar2,colorDialog));

        cancelButton.setOnClickListener(new ColorDialogCancelListener(this,colorDialog));

        // Slide animation, 0.95 dim behind, then show. The same sequence is repeated for each
        // dialog here.
        colorDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        WindowManager.LayoutParams layoutParams=colorDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.95f;
        colorDialog.getWindow().setAttributes(layoutParams);
        colorDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        colorDialog.show();
    }

    void showSettingsDialog(){
        // Builds the settings dialog: a shake-sound switch and three radio rows, where 1 is sound
        // only, 2 is vibration only and 3 is both. Choices go into shakeSound and
        // soundSettingIndex and are committed only by OK. The radios are kept mutually exclusive
        // by their own listeners, and the code recolors them on each change.
        final Dialog settingsDialog=new Dialog(this);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.light_settings_dialog);

        final Switch shakeSoundSwitch=settingsDialog.findViewById(R.id.shakesoundswitch);

        final RelativeLayout relSoundOnly=settingsDialog.findViewById(R.id.relrbonlysound);

        final RelativeLayout relVibrationOnly=settingsDialog.findViewById(R.id.relrbonlyvibration);

        final RelativeLayout relSoundWithVibration=settingsDialog.findViewById(R.id.relrbsoundwithvibration);

        final RadioButton soundOnlyRadio=settingsDialog.findViewById(R.id.rbonlysound);

        final RadioButton vibrationOnlyRadio=settingsDialog.findViewById(R.id.rbonlyvibration);

        final RadioButton soundWithVibrationRadio=settingsDialog.findViewById(R.id.rbsoundwithvibration);


        // Reloaded on every opening, so a change from a cancelled dialog is dropped.
        shakeSound=prefs.getBoolean("shakesound",true);
        // The listener is registered before the switch is set, so setting it only copies the
        // loaded value back into shakeSound.
        shakeSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shakeSound=isChecked;
            }
        });
        if (shakeSound){
            shakeSoundSwitch.setChecked(true);
        }else {
            shakeSoundSwitch.setChecked(false);
        }

        // Defaults to 1, sound only. A value outside 1 to 3 matches no case and leaves the radios
        // as the layout inflates them.
        soundSettingIndex=prefs.getInt("soundsettingindex",1);

        switch (soundSettingIndex){
            case 1:
                soundOnlyRadio.setChecked(true);
                vibrationOnlyRadio.setChecked(false);
                soundWithVibrationRadio.setChecked(false);

                // From Lollipop on, the radio buttons are tinted active or inactive. Older
                // versions get a highlight color instead.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    soundOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.activeradiocolor)));
                    vibrationOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                    soundWithVibrationRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                }else {
                    soundOnlyRadio.setHighlightColor(getResources().getColor(R.color.activeradiocolor));
                    vibrationOnlyRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                    soundWithVibrationRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                }
                break;

            case 2:
                soundOnlyRadio.setChecked(false);
                vibrationOnlyRadio.setChecked(true);
                soundWithVibrationRadio.setChecked(false);

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    soundOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                    vibrationOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.activeradiocolor)));
                    soundWithVibrationRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                }else {
                    soundOnlyRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                    vibrationOnlyRadio.setHighlightColor(getResources().getColor(R.color.activeradiocolor));
                    soundWithVibrationRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                }
                break;

            case 3:
                soundOnlyRadio.setChecked(false);
                vibrationOnlyRadio.setChecked(false);
                soundWithVibrationRadio.setChecked(true);

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    soundOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                    vibrationOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                    soundWithVibrationRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.activeradiocolor)));
                }else {
                    soundOnlyRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                    vibrationOnlyRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                    soundWithVibrationRadio.setHighlightColor(getResources().getColor(R.color.activeradiocolor));
                }
                break;
        }

        // These listeners are registered after the initial state is set, so the setup above does
        // not fire them. Checking one unchecks the other two; their listeners then get false and
        // do nothing.
        soundOnlyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    vibrationOnlyRadio.setChecked(false);
                    soundWithVibrationRadio.setChecked(false);
                    // The index is set only on a check, never on an uncheck, so it always names
                    // the radio last checked.
                    soundSettingIndex=1;
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        soundOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.activeradiocolor)));
                        vibrationOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                        soundWithVibrationRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                    }else {
                        soundOnlyRadio.setHighlightColor(getResources().getColor(R.color.activeradiocolor));
                        vibrationOnlyRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                        soundWithVibrationRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                    }
                }
            }
        });

        vibrationOnlyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    soundOnlyRadio.setChecked(false);
                    soundWithVibrationRadio.setChecked(false);
                    // Vibration only is index 2, the value saved as "soundsettingindex".
                    soundSettingIndex=2;
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        vibrationOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.activeradiocolor)));
                        soundOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                        soundWithVibrationRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                    }else {
                        vibrationOnlyRadio.setHighlightColor(getResources().getColor(R.color.activeradiocolor));
                        soundOnlyRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                        soundWithVibrationRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                    }
                }
            }
        });

        soundWithVibrationRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    soundOnlyRadio.setChecked(false);
                    vibrationOnlyRadio.setChecked(false);
                    // Sound with vibration is index 3.
                    soundSettingIndex=3;
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                        soundWithVibrationRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.activeradiocolor)));
                        soundOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                        vibrationOnlyRadio.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.inactiveradiocolor)));
                    }else {
                        soundWithVibrationRadio.setHighlightColor(getResources().getColor(R.color.activeradiocolor));
                        soundOnlyRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                        vibrationOnlyRadio.setHighlightColor(getResources().getColor(R.color.inactiveradiocolor));
                    }
                }
            }
        });

        // Tapping a whole row is handled by a listener object that is given that row's radio
        // button.
        relSoundOnly.setOnClickListener(new SoundOnlyRowClickListener(this,soundOnlyRadio));

        relVibrationOnly.setOnClickListener(new VibrationOnlyRowClickListener(this,vibrationOnlyRadio));

        relSoundWithVibration.setOnClickListener(new SoundWithVibrationRowClickListener(this,soundWithVibrationRadio));

        TextView okButton=settingsDialog.findViewById(R.id.okbutton);

        TextView cancelButton=settingsDialog.findViewById(R.id.cancelbutton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both settings are written in one commit, after the 100 ms delay, and
                        // then the dialog is closed.
                        prefsEditor.putBoolean("shakesound",shakeSound);
                        prefsEditor.putInt("soundsettingindex",soundSettingIndex);
                        prefsEditor.commit();
                        Toast.makeText(MainActivity.this, "Light stick settings saved", Toast.LENGTH_SHORT).show();
                        settingsDialog.dismiss();
                    }
                },100);
            }
        });

        // Cancel closes without saving. The fields keep any unsaved values, but they are reloaded
        // when the dialog next opens.
        cancelButton.setOnClickListener(new SettingsDialogCancelListener(this,settingsDialog));

        settingsDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        WindowManager.LayoutParams layoutParams=settingsDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.95f;
        settingsDialog.getWindow().setAttributes(layoutParams);
        settingsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        settingsDialog.show();
    }

    void showSoundDialog(){
        // Builds the sound dialog: a two-column grid of the unpacked sounds, and a button that
        // opens the system notification-sound picker. The chosen sound lives in musicPos,
        // musicName and musicUri until OK saves them. setCancelable(false) means back or an
        // outside touch does not close it; only OK or Cancel does.
        final Dialog soundDialog=new Dialog(this);
        soundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        soundDialog.setContentView(R.layout.light_sound_dialog);
        soundDialog.setCancelable(false);

        // Rebound on each opening and hidden. It is shown only when the choice is a picked
        // ringtone.
        selectedMusicName=soundDialog.findViewById(R.id.selectmusicname);
        selectedMusicName.setVisibility(View.GONE);

        RecyclerView musicRecycler=soundDialog.findViewById(R.id.soundlist);
        // Two columns of sound rows.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,2);
        musicRecycler.setLayoutManager(gridLayoutManager);

        // A saved -1 means the last OK came after a picker choice.
        musicPos=prefs.getInt("musicsel",0);
        // A saved musicsel of 0 or more is an index into soundPaths. Until the archive has been
        // extracted soundPaths is empty, musicUri stays null and OK leaves the saved URI alone.
        if (musicPos>-1){
            musicUri=musicPos<soundPaths.size() ? Uri.fromFile(new File(soundPaths.get(musicPos))) : null;
        }else {
            String soundUri=prefs.getString("musicuri",null);
            if (soundUri!=null){
                musicUri=Uri.parse(soundUri);
                // The title of the saved ringtone URI is looked up again for display. musicName
                // still holds the label loaded in onCreate, and it is shown when the URI no longer
                // resolves.
                Ringtone ringtone= RingtoneManager.getRingtone(MainActivity.this,musicUri);
                selectedMusicName.setText(ringtone!=null ? ringtone.getTitle(this) : musicName);
                selectedMusicName.setVisibility(View.VISIBLE);
            }
        }

        // The adapter highlights the row whose position equals musicPos, so musicPos must be set
        // before this.
        musicAdapter=new MusicListAdapter(this);
        musicRecycler.setAdapter(musicAdapter);

        final Button selectMusicButton=soundDialog.findViewById(R.id.selectmusicbutton);

        TextView okButton=soundDialog.findViewById(R.id.okbutton);

        TextView cancelButton=soundDialog.findViewById(R.id.cancelbutton);

        selectMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button swaps backgrounds in the opposite order to the main rows, ending on
                // the pressed background when the picker opens.
                selectMusicButton.setBackgroundResource(R.drawable.nameboxbg);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectMusicButton.setBackgroundResource(R.drawable.nameboxbgpressed);
                        // Only notification sounds are offered and none is preselected. The result
                        // comes back to onActivityResult with request code 102.
                        Intent intent=new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,"Select Music");
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,(Uri) null);
                        startActivityForResult(intent,102);
                    }
                },100);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A non-negative musicPos is stored as it is; anything negative is stored
                        // as -1. For example, -1 after a picker choice stays -1.
                        if (musicPos>-1){
                            prefsEditor.putInt("musicsel",musicPos);
                        }else {
                            prefsEditor.putInt("musicsel",-1);
                        }
                        // The main-screen label is updated together with the saved label, so the
                        // two match.
                        lightSoundText.setText(musicName);
                        prefsEditor.putString("lightsoundname",musicName);
                        // With a null musicUri the previously saved Uri stays in place.
                        if (musicUri!=null){
                            prefsEditor.putString("musicuri",musicUri.toString());
                        }
                        prefsEditor.commit();
                        Toast.makeText(MainActivity.this, "Light stick sound saved", Toast.LENGTH_SHORT).show();
                        soundDialog.dismiss();
                    }
                },100);
            }
        });

        // Cancel is handled by SoundDialogCancelListener, which gets this activity and the dialog.
        cancelButton.setOnClickListener(new SoundDialogCancelListener(this,soundDialog));

        soundDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        WindowManager.LayoutParams layoutParams=soundDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.95f;
        soundDialog.getWindow().setAttributes(layoutParams);
        soundDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        soundDialog.show();
    }

    //show dialog
    void showSpeedDialog(){
        // Builds the speed dialog with four rows, codes 1 to 4, kept in lightSpeedPos. Each row
        // click highlights itself and un-highlights the other three. OK saves the code and updates
        // the main label; Cancel uses SpeedDialogCancelListener.
        final Dialog speedDialog =new Dialog(this);
        speedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        speedDialog.setContentView(R.layout.light_speed_dialog);

        final RelativeLayout lowSpeedLayout=speedDialog.findViewById(R.id.rellowspeed);

        final RelativeLayout averageSpeedLayout=speedDialog.findViewById(R.id.relaveragespeed);

        final RelativeLayout fastSpeedLayout=speedDialog.findViewById(R.id.relfastspeed);

        final RelativeLayout superFastSpeedLayout=speedDialog.findViewById(R.id.relsuperfastspeed);

        // Reloaded so that a choice from a cancelled dialog does not show up.
        lightSpeedPos=prefs.getInt("lightspeedpos",2);

        lowSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Low speed is code 1, and the other rows give 2, 3 and 4 in order.
                lightSpeedPos=1;
                lowSpeedLayout.setBackgroundResource(R.drawable.nameboxbgpressed);
                averageSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
                fastSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
                superFastSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
            }
        });

        averageSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightSpeedPos=2;
                lowSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
                averageSpeedLayout.setBackgroundResource(R.drawable.nameboxbgpressed);
                fastSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
                superFastSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
            }
        });

        fastSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightSpeedPos=3;
                lowSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
                averageSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
                fastSpeedLayout.setBackgroundResource(R.drawable.nameboxbgpressed);
                superFastSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
            }
        });

        superFastSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightSpeedPos=4;
                lowSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
                averageSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
                fastSpeedLayout.setBackgroundResource(R.drawable.nameboxbg);
                superFastSpeedLayout.setBackgroundResource(R.drawable.nameboxbgpressed);
            }
        });

        // Restores the saved row by running its click handler, which sets lightSpeedPos and the
        // highlight. For example, saved 2 highlights the average row.
        switch (lightSpeedPos){
            case 1:
                lowSpeedLayout.performClick();
                break;

            case 2:
                averageSpeedLayout.performClick();
                break;

            case 3:
                fastSpeedLayout.performClick();
                break;

            case 4:
                superFastSpeedLayout.performClick();
                break;
        }

        TextView okButton=speedDialog.findViewById(R.id.okbutton);

        TextView cancelButton=speedDialog.findViewById(R.id.cancelbutton);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Saved before the label is changed, with the same code-to-label mapping
                        // onCreate uses.
                        prefsEditor.putInt("lightspeedpos",lightSpeedPos);
                        prefsEditor.commit();
                        switch (lightSpeedPos){
                            case 1:
                                lightSpeedText.setText("Low");
                                break;

                            case 2:
                                lightSpeedText.setText("Average");
                                break;

                            case 3:
                                lightSpeedText.setText("Fast");
                                break;

                            case 4:
                                lightSpeedText.setText("Super Fast");
                                break;
                        }
                        Toast.makeText(MainActivity.this, "Light stick speed saved", Toast.LENGTH_SHORT).show();
                        speedDialog.dismiss();
                    }
                },100);
            }
        });

        // Cancel is passed to SpeedDialogCancelListener along with this activity.
        cancelButton.setOnClickListener(new SpeedDialogCancelListener(this,speedDialog));

        speedDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        WindowManager.LayoutParams layoutParams=speedDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.95f;
        speedDialog.getWindow().setAttributes(layoutParams);
        speedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        speedDialog.show();
    }

    //show dialog
    void showNameDialog(){
        // Builds the name dialog: eight preset name rows, a free-text box, and a horizontal font
        // list. nameItemPos is 0 to 7 for a preset row and -1 when typed text is used. Tapping a
        // row clears the text box, and typing clears every row highlight. Only the selected
        // preset's label shows the chosen font; the others go back to the regular typeface.
        // NameDialogOkListener is given the text box and does the saving.
        final Dialog nameDialog =new Dialog(this);
        nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        nameDialog.setContentView(R.layout.name_on_stick_dialog);

        RecyclerView fontRecycler=nameDialog.findViewById(R.id.fontlist);

        // Rebinding these fields lets FontListAdapter change the labels of the dialog currently
        // open.
        nameText1=nameDialog.findViewById(R.id.nametext1);

        nameText2=nameDialog.findViewById(R.id.nametext2);

        nameText3=nameDialog.findViewById(R.id.nametext3);

        nameText4=nameDialog.findViewById(R.id.nametext4);

        nameText5=nameDialog.findViewById(R.id.nametext5);

        nameText6=nameDialog.findViewById(R.id.nametext6);

        nameText7=nameDialog.findViewById(R.id.nametext7);

        nameText8=nameDialog.findViewById(R.id.nametext8);

        // Fonts scroll sideways, with the first font at the left.
        LinearLayoutManager fontListManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        fontRecycler.setLayoutManager(fontListManager);

        // fontPos is reloaded from prefs each time the dialog opens, so font taps from a dialog
        // that was cancelled are dropped. It indexes fontList, so outside a try block it is read
        // through selectedFont(), which checks that it is below fontList.size().
        fontPos=prefs.getInt("fontselpos",0);

        final EditText userText=nameDialog.findViewById(R.id.usertextbox);

        final RelativeLayout nameLayout1=nameDialog.findViewById(R.id.relname1);

        final RelativeLayout nameLayout2=nameDialog.findViewById(R.id.relname2);

        final RelativeLayout nameLayout3=nameDialog.findViewById(R.id.relname3);

        final RelativeLayout nameLayout4=nameDialog.findViewById(R.id.relname4);

        final RelativeLayout nameLayout5=nameDialog.findViewById(R.id.relname5);

        final RelativeLayout nameLayout6=nameDialog.findViewById(R.id.relname6);

        final RelativeLayout nameLayout7=nameDialog.findViewById(R.id.relname7);

        final RelativeLayout nameLayout8=nameDialog.findViewById(R.id.relname8);


        // The saved choice defaults to row 0 when nothing is stored.
        nameItemPos=prefs.getInt("itemnamepos",0);

        // A preset row is highlighted and its label drawn in the selected font. An index of 8 or
        // more matches no case and highlights nothing.
        if (nameItemPos>-1){
            switch (nameItemPos){
                case 0:
                    nameLayout1.setBackgroundResource(R.drawable.nameboxbgpressed);
                    nameText1.setTypeface(selectedFont());
                    break;

                case 1:
                    nameLayout2.setBackgroundResource(R.drawable.nameboxbgpressed);
                    nameText2.setTypeface(selectedFont());
                    break;

                case 2:
                    nameLayout3.setBackgroundResource(R.drawable.nameboxbgpressed);
                    nameText3.setTypeface(selectedFont());
                    break;

                case 3:
                    nameLayout4.setBackgroundResource(R.drawable.nameboxbgpressed);
                    nameText4.setTypeface(selectedFont());
                    break;

                case 4:
                    nameLayout5.setBackgroundResource(R.drawable.nameboxbgpressed);
                    nameText5.setTypeface(selectedFont());
                    break;

                case 5:
                    nameLayout6.setBackgroundResource(R.drawable.nameboxbgpressed);
                    nameText6.setTypeface(selectedFont());
                    break;

                case 6:
                    nameLayout7.setBackgroundResource(R.drawable.nameboxbgpressed);
                    nameText7.setTypeface(selectedFont());
                    break;

                case 7:
                    nameLayout8.setBackgroundResource(R.drawable.nameboxbgpressed);
                    nameText8.setTypeface(selectedFont());
                    break;
            }
            // The box has just been inflated and the text watcher is not yet attached, so clearing
            // it here does not reset nameItemPos.
            try{
                if (userText.getText().toString().length()>0){
                    userText.setText("");
                }
            }catch (Exception e){

            }
        }else{
            // Any negative saved value means typed text. All rows are shown unselected and the
            // saved name is put back in the box.
            nameItemPos=-1;
            nameLayout1.setBackgroundResource(R.drawable.nameboxbg);
            nameLayout2.setBackgroundResource(R.drawable.nameboxbg);
            nameLayout3.setBackgroundResource(R.drawable.nameboxbg);
            nameLayout4.setBackgroundResource(R.drawable.nameboxbg);
            nameLayout5.setBackgroundResource(R.drawable.nameboxbg);
            nameLayout6.setBackgroundResource(R.drawable.nameboxbg);
            nameLayout7.setBackgroundResource(R.drawable.nameboxbg);
            nameLayout8.setBackgroundResource(R.drawable.nameboxbg);

            String nameText=prefs.getString("nameonstick",null);
            if (nameText!=null){
                userText.setText(nameText);
                // Places the cursor after the restored text. This runs before the watcher is
                // added, so nameItemPos stays -1.
                userText.setSelection(nameText.length());
            }
        }

        // The adapter reads fontPos and nameItemPos, so both are set before it is attached.
        fontRecycler.setAdapter(new FontListAdapter(this));

        // Any change to the text, including the setText("") calls made by row clicks, sets
        // nameItemPos to -1 and clears every row highlight.
        userText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    nameItemPos=-1;
                    nameLayout1.setBackgroundResource(R.drawable.nameboxbg);
                    nameLayout2.setBackgroundResource(R.drawable.nameboxbg);
                    nameLayout3.setBackgroundResource(R.drawable.nameboxbg);
                    nameLayout4.setBackgroundResource(R.drawable.nameboxbg);
                    nameLayout5.setBackgroundResource(R.drawable.nameboxbg);
                    nameLayout6.setBackgroundResource(R.drawable.nameboxbg);
                    nameLayout7.setBackgroundResource(R.drawable.nameboxbg);
                    nameLayout8.setBackgroundResource(R.drawable.nameboxbg);
                }catch (Exception e){

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nameLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is cleared before nameItemPos is set. Clearing fires the watcher, which
                // sets -1, and the assignment below then overrides it; the reverse order would
                // leave -1.
                try{
                    if (userText.getText().toString().length()>0){
                        userText.setText("");
                    }
                }catch (Exception e){

                }
                nameItemPos=0;
                nameLayout1.setBackgroundResource(R.drawable.nameboxbgpressed);
                nameLayout2.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout3.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout4.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout5.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout6.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout7.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout8.setBackgroundResource(R.drawable.nameboxbg);

                nameText1.setTypeface(selectedFont());
                // Every row handler resets the other seven labels to the regular typeface, so only
                // the chosen label shows the custom font.
                nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
            }
        });

        nameLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (userText.getText().toString().length()>0){
                        userText.setText("");
                    }
                }catch (Exception e){

                }

                // Row 2 is index 1. The rows map to indexes 0 to 7 in order.
                nameItemPos=1;
                nameLayout1.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout2.setBackgroundResource(R.drawable.nameboxbgpressed);
                nameLayout3.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout4.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout5.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout6.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout7.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout8.setBackgroundResource(R.drawable.nameboxbg);

                nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                // The selected label is set last, after the others have been reset.
                nameText2.setTypeface(selectedFont());
            }
        });

        nameLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (userText.getText().toString().length()>0){
                        userText.setText("");
                    }
                }catch (Exception e){

                }
                // Row 3, index 2.
                nameItemPos=2;
                nameLayout1.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout2.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout3.setBackgroundResource(R.drawable.nameboxbgpressed);
                nameLayout4.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout5.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout6.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout7.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout8.setBackgroundResource(R.drawable.nameboxbg);

                nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText3.setTypeface(selectedFont());
            }
        });

        nameLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (userText.getText().toString().length()>0){
                        userText.setText("");
                    }
                }catch (Exception e){

                }
                // Row 4, index 3.
                nameItemPos=3;
                nameLayout1.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout2.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout3.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout4.setBackgroundResource(R.drawable.nameboxbgpressed);
                nameLayout5.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout6.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout7.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout8.setBackgroundResource(R.drawable.nameboxbg);

                nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText4.setTypeface(selectedFont());
            }
        });

        nameLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (userText.getText().toString().length()>0){
                        userText.setText("");
                    }
                }catch (Exception e){

                }

                // Row 5, index 4.
                nameItemPos=4;
                nameLayout1.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout2.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout3.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout4.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout5.setBackgroundResource(R.drawable.nameboxbgpressed);
                nameLayout6.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout7.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout8.setBackgroundResource(R.drawable.nameboxbg);

                nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText5.setTypeface(selectedFont());
            }
        });

        nameLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (userText.getText().toString().length()>0){
                        userText.setText("");
                    }
                }catch (Exception e){

                }
                // Row 6, index 5.
                nameItemPos=5;
                nameLayout1.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout2.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout3.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout4.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout5.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout6.setBackgroundResource(R.drawable.nameboxbgpressed);
                nameLayout7.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout8.setBackgroundResource(R.drawable.nameboxbg);

                nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText6.setTypeface(selectedFont());
            }
        });

        nameLayout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (userText.getText().toString().length()>0){
                        userText.setText("");
                    }
                }catch (Exception e){

                }
                // Row 7, index 6.
                nameItemPos=6;
                nameLayout1.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout2.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout3.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout4.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout5.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout6.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout7.setBackgroundResource(R.drawable.nameboxbgpressed);
                nameLayout8.setBackgroundResource(R.drawable.nameboxbg);

                nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText7.setTypeface(selectedFont());
            }
        });

        nameLayout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (userText.getText().toString().length()>0){
                        userText.setText("");
                    }
                }catch (Exception e){

                }

                // Row 8, index 7, the last preset.
                nameItemPos=7;
                nameLayout1.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout2.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout3.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout4.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout5.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout6.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout7.setBackgroundResource(R.drawable.nameboxbg);
                nameLayout8.setBackgroundResource(R.drawable.nameboxbgpressed);

                nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                nameText8.setTypeface(selectedFont());
            }
        });

        final TextView okButton=nameDialog.findViewById(R.id.okbutton);

        final TextView cancelButton=nameDialog.findViewById(R.id.cancelbutton);

        // The OK listener gets the text box so that it can read typed text when nameItemPos is -1.
        okButton.setOnClickListener(new NameDialogOkListener(this,nameDialog,userText));

        cancelButton.setOnClickListener(new NameDialogCancelListener(this,nameDialog));

        // Same slide animation and dimming as the other dialogs, then the dialog is shown.
        nameDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        WindowManager.LayoutParams layoutParams=nameDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.95f;
        nameDialog.getWindow().setAttributes(layoutParams);
        nameDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        nameDialog.show();
    }

    /**
     * Runs the first-run unpacking off the main thread. onPreExecute shows a progress dialog that
     * cannot be cancelled, doInBackground calls extractAssetZip, and onPostExecute fills
     * soundPaths and fontList back on the main thread. The generic String parameters are not used;
     * all input comes through the constructor.
     */
    class ExtractDataTask extends AsyncTask<String,String,String>{

        String assetName,password,fileName;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * write visible to the main-thread callback.
         */
        boolean success=false;
        ProgressDialog progressDialog;

        ExtractDataTask(String assetName,String password,String fileName){
            this.assetName=assetName;
            this.password=password;
            this.fileName=fileName;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Extraction and its failure logging happen entirely in extractAssetZip.
            success=extractAssetZip(assetName,password,fileName);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (success){
                // Same folder reading as the later-run path in loadCustomData.
                File folder=new File(getFilesDir()+"/lightStickData/soundlist");
                if (folder.exists()){
                    String[] fileList=folder.list();
                    for (int i=0;i<fileList.length;i++){
                        soundPaths.add(folder.getAbsolutePath()+"/"+fileList[i]);
                    }
                    if (soundPaths.size()>0){
                        Collections.sort(soundPaths);
                    }
                }

                // Unlike loadCustomData, this path reads the font folder even when there is no
                // sound folder.
                File fontFolder=new File(getFilesDir()+"/lightStickData/fontlist");
                if (fontFolder.exists()){
                    String[] fontFileList=fontFolder.list();
                    ArrayList<String> fontPaths=new ArrayList<>();
                    for (int i=0;i<fontFileList.length;i++){
                        fontPaths.add(fontFolder.getAbsolutePath()+"/"+fontFileList[i]);
                    }
                    if (fontPaths.size()>0){
                        Collections.sort(fontPaths);
                        for (int i=0;i<fontPaths.size();i++){
                            fontList.add(Typeface.createFromFile(fontPaths.get(i)));
                        }
                    }
                }

                // Applies the saved font once fontList exists. On first run, onCreate's attempt
                // found the list empty.
                try{
                    fontPos=prefs.getInt("fontselpos",0);
                    nameOnStickText.setTypeface(fontList.get(fontPos));
                }catch (Exception e){

                }

            }else{
                // Any failure to copy or unpack shows this message. The marker archive is not
                // written then, so the next start tries again.
                Toast.makeText(MainActivity.this, "File Not Found", Toast.LENGTH_SHORT).show();
            }
            // Dismissed on both outcomes, so the screen is never left blocked by the progress
            // dialog.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the background work starts, and setCancelable(false)
            // keeps it up until onPostExecute.
            progressDialog=new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Preparing data");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Grid of the unpacked sounds. The row whose position equals musicPos is highlighted, and
     * tapping a row selects it and plays a preview.
     */
    class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder>{

        private LayoutInflater inflater;

        MusicListAdapter(Context context){
            inflater= LayoutInflater.from(context);
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=inflater.inflate(R.layout.musicnamelistrow,parent,false);
            return new MusicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MusicViewHolder holder, final int position) {
            // When musicPos is -1, as after a picker choice, no row is highlighted.
            if (position==musicPos){
                holder.musicParent.setBackgroundResource(R.drawable.nameboxbgpressed);
            }else{
                holder.musicParent.setBackgroundResource(R.drawable.nameboxbg);
            }

            // Every row but the last gets a 0 before its one-based number. With 10 sounds the rows
            // read Music-01 to Music-09 and then Music-10.
            if (position!=soundPaths.size()-1){
                holder.musicNameText.setText("Music-0"+(position+1));
            }else{
                holder.musicNameText.setText("Music-"+(position+1));
            }

            holder.musicParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    musicPos=position;
                    // The row stays disabled until its preview finishes playing; onCompletion
                    // enables it again.
                    holder.musicParent.setEnabled(false);
                    // This label is what the OK handler shows on the main screen and saves as
                    // "lightsoundname".
                    musicName="Music "+(position+1);
                    musicUri=Uri.fromFile(new File(soundPaths.get(position)));
                    try{
                        selectedMusicName.setVisibility(View.GONE);
                    }catch (Exception e){

                    }
                    // Rebinding all rows moves the highlight to the new musicPos.
                    notifyDataSetChanged();
                    // Each tap makes its own player, which is released when playback completes.
                    MediaPlayer mediaPlayer=new MediaPlayer();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            mediaPlayer.release();
                            holder.musicParent.setEnabled(true);
                        }
                    });

                    try {

                        mediaPlayer.setDataSource(soundPaths.get(position));
                        // prepare loads the file synchronously on the main thread before playback
                        // starts.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until a sound folder has been read.
            return soundPaths.size();
        }

        class MusicViewHolder extends RecyclerView.ViewHolder{

            TextView musicNameText;

            RelativeLayout musicParent;

            MusicViewHolder(View view){
                super(view);
                musicNameText=view.findViewById(R.id.musicname);
                musicParent=view.findViewById(R.id.musicparent);
                // Row labels use the typeface loaded once in onCreate.
                musicNameText.setTypeface(regularTypeface);
            }
        }
    }

    /**
     * Horizontal list of the loaded fonts. Each sample is drawn in its own font, and the item at
     * fontPos is highlighted. A tap sets fontPos and, when a preset row is selected, redraws that
     * row's label in the font.
     */
    class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder>{

        private LayoutInflater inflater;

        FontListAdapter(Context context){
            inflater=LayoutInflater.from(context);
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=inflater.inflate(R.layout.customfontitem,parent,false);
            return new FontViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FontViewHolder holder, final int position) {

            // Highlight follows fontPos, which the name dialog loads from prefs before this
            // adapter is attached.
            if (position==fontPos){
                holder.fontParent.setBackgroundResource(R.drawable.nameboxbgpressed);
            }else{
                holder.fontParent.setBackgroundResource(R.drawable.nameboxbg);
            }

            // position is always below fontList.size(), because getItemCount returns that size.
            holder.fontNameText.setTypeface(fontList.get(position));

            holder.fontParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the field changes here. The choice is persisted outside this adapter,
                    // and opening the dialog again reloads fontPos from prefs.
                    fontPos=position;
                    try{
                        // With typed text (nameItemPos -1), only the list highlight changes and no
                        // preset label is redrawn.
                        if (nameItemPos>-1){
                            switch (nameItemPos){
                                case 0:
                                    nameText1.setTypeface(fontList.get(fontPos));
                                    nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    break;

                                case 1:
                                    nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText2.setTypeface(fontList.get(fontPos));
                                    nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    break;

                                case 2:
                                    nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText3.setTypeface(fontList.get(fontPos));
                                    nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    break;

                                case 3:
                                    nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText4.setTypeface(fontList.get(fontPos));
                                    nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    break;

                                case 4:
                                    nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText5.setTypeface(fontList.get(fontPos));
                                    nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    break;

                                case 5:
                                    nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText6.setTypeface(fontList.get(fontPos));
                                    nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    break;

                                case 6:
                                    nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText7.setTypeface(fontList.get(fontPos));
                                    nameText8.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    break;

                                case 7:
                                    nameText1.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText2.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText3.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText4.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText5.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText6.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText7.setTypeface(RegularTextView.getRegularTypeface(MainActivity.this));
                                    nameText8.setTypeface(fontList.get(fontPos));
                                    break;
                            }
                        }
                    }catch (Exception e){

                    }
                    // Rebinding moves the highlight to the tapped font.
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Empty until the font folder has been read, so the list shows nothing before then.
            return fontList.size();
        }

        class FontViewHolder extends RecyclerView.ViewHolder{

            TextView fontNameText;

            LinearLayout fontParent;

            FontViewHolder(View view){
                super(view);

                fontNameText=view.findViewById(R.id.fontname);
                fontParent=view.findViewById(R.id.fontparent);
            }
        }
    }

}
