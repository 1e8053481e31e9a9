package com.welnorix.btslightsticksim;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnorix.btslightsticksim.Helper.RegularTextView;

import java.io.File;
import java.util.Arrays;

/**
 * This is the light stick itself. It reads the settings that MainActivity saved to
 * "lightdatapref", with the same keys and defaults, and from onResume to onPause it blinks at the
 * saved speed and answers shakes of the phone.
 */
public class PlayStickActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * A shake is an acceleration over this many g, at most one every SHAKE_GAP_MS.
     */
    static final float SHAKE_THRESHOLD_G=2.5f;
    static final long SHAKE_GAP_MS=500;

    /**
     * The blink interval in ms for lightspeedpos 1..4: Low, Average, Fast and Super Fast.
     */
    static final long[] BLINK_INTERVALS={1000,500,250,100};

    SharedPreferences prefs;
    View stickLight;
    TextView stickName;

    int[] startColors,endColors;
    int color1,color2,presetIndex;
    boolean lightShader,lightShake,shakeSound;
    int soundSettingIndex;
    long blinkInterval,nextShakeTime;

    SensorManager sensorManager;
    Handler handler=new Handler();

    /**
     * Each run turns the light off or on again and comes back after blinkInterval.
     */
    Runnable blink=new Runnable() {
        @Override
        public void run() {
            stickLight.setVisibility(stickLight.getVisibility()==View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            handler.postDelayed(this,blinkInterval);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_stick);
        stickLight=findViewById(R.id.sticklight);
        stickName=findViewById(R.id.stickname);
        prefs=getSharedPreferences("lightdatapref",MODE_PRIVATE);

        startColors=getResources().getIntArray(R.array.gradientColors1);
        endColors=getResources().getIntArray(R.array.gradientColors2);

        // -11 in either key means no color was saved, as on the main screen.
        color1=prefs.getInt("actcolor1",-11);
        color2=prefs.getInt("actcolor2",-11);
        if (color1==-11 || color2==-11){
            color1=-2752771;
            color2=-9437219;
        }
        presetIndex=prefs.getInt("colorpos",1)-1;
        lightShader=prefs.getBoolean("lightshader",true);
        lightShake=prefs.getBoolean("lightshakecolor",true);
        shakeSound=prefs.getBoolean("shakesound",true);
        soundSettingIndex=prefs.getInt("soundsettingindex",1);
        blinkInterval=BLINK_INTERVALS[prefs.getInt("lightspeedpos",2)-1];
        paintLight();

        stickName.setText(prefs.getString("nameonstick","BTS"));
        File[] fonts=sortedFiles("fontlist");
        int fontPos=prefs.getInt("fontselpos",0);
        if (fontPos<fonts.length){
            stickName.setTypeface(Typeface.createFromFile(fonts[fontPos]));
        }else {
            stickName.setTypeface(RegularTextView.getRegularTypeface(this));
        }

        sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
    }

    /**
     * These are the files of an unpacked lightStickData folder in the same sorted order that
     * MainActivity indexes, or none when the archive was never unpacked.
     */
    File[] sortedFiles(String folderName){
        File[] files=new File(getFilesDir()+"/lightStickData/"+folderName).listFiles();
        if (files==null){
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    void paintLight(){
        if (lightShader){
            stickLight.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{color1,color2}));
        }else {
            stickLight.setBackgroundColor(color1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer!=null){
            sensorManager.registerListener(this,accelerometer,SensorManager.SENSOR_DELAY_UI);
        }
        handler.postDelayed(blink,blinkInterval);
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(this);
        handler.removeCallbacks(blink);
        stickLight.setVisibility(View.VISIBLE);
        super.onPause();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x=event.values[0],y=event.values[1],z=event.values[2];
        double gForce=Math.sqrt(x*x+y*y+z*z)/SensorManager.GRAVITY_EARTH;
        long now=SystemClock.uptimeMillis();
        if (gForce<SHAKE_THRESHOLD_G || now<nextShakeTime){
            return;
        }
        nextShakeTime=now+SHAKE_GAP_MS;
        if (lightShake){
            presetIndex=(presetIndex+1)%startColors.length;
            color1=startColors[presetIndex];
            color2=endColors[presetIndex];
            paintLight();
        }
        if (shakeSound){
            // soundsettingindex 1 is sound only, 2 vibration only and 3 both.
            if (soundSettingIndex!=2){
                playSound();
            }
            if (soundSettingIndex!=1){
                vibrate();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * This plays the saved sound, or the first unpacked one when none was saved.
     */
    void playSound(){
        String savedUri=prefs.getString("musicuri",null);
        Uri soundUri;
        if (savedUri!=null){
            soundUri=Uri.parse(savedUri);
        }else {
            File[] sounds=sortedFiles("soundlist");
            if (sounds.length==0){
                return;
            }
            soundUri=Uri.fromFile(sounds[0]);
        }
        MediaPlayer mediaPlayer=new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        try {
            mediaPlayer.setDataSource(this,soundUri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.e("error",""+e.getMessage());
            mediaPlayer.release();
        }
    }

    void vibrate(){
        Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(300,VibrationEffect.DEFAULT_AMPLITUDE));
        }else {
            vibrator.vibrate(300);
        }
    }
}
