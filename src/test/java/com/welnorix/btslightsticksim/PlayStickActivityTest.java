/*
 * Robolectric tests for PlayStickActivity, which reads its settings from the "lightdatapref"
 * SharedPreferences. Each test writes those preferences, starts a stick through startStick, and
 * then drives it with simulated accelerometer events and the Robolectric clock. The tests check
 * the light's background colors, its visibility, the media players it creates and whether the
 * device vibrates. setUp records every MediaPlayer shadow in players, so tests can count the
 * players and check their state. startStick pauses the previous controller before building a new
 * one.
 */
package com.welnorix.btslightsticksim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayStickActivityTest {

    Context app;
    SharedPreferences prefs;
    /**
     * Filled by the create listener in creation order, so index 0 is the first player created
     * during the test.
     */
    List<ShadowMediaPlayer> players=new ArrayList<>();
    /**
     * The controller of the most recent startStick. It stays null until the first call, and
     * lightBlinksAtTheSavedSpeedWhileShown pauses it directly.
     */
    ActivityController<PlayStickActivity> current;

    @Before
    public void setUp() {
        app=RuntimeEnvironment.getApplication();
        prefs=app.getSharedPreferences("lightdatapref",Activity.MODE_PRIVATE);
        // Every data source reports a 500 ms duration and no preparation delay, so a player can
        // start on any test URI.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500,0));
        // Registered before any activity starts, so a player created by a shake is always
        // recorded.
        ShadowMediaPlayer.setCreateListener((player,shadow) -> players.add(shadow));
    }

    /** The accelerometer must be there before the stick registers for it; the last stick is paused. */
    PlayStickActivity startStick() {
        if (current!=null){
            current.pause();
        }
        // Added before setup, so the activity finds an accelerometer when it registers its
        // listener.
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        current=Robolectric.buildActivity(PlayStickActivity.class).setup();
        return current.get();
    }

    static SensorManager sensorManager() {
        return (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Sends the force on the z axis in m/s², so shake(3) sends about 29.4.
     */
    static void shake(float gForce) {
        Sensor accelerometer=sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0,0,gForce*SensorManager.GRAVITY_EARTH}).build());
    }

    static int[] lightColors(PlayStickActivity stick) {
        // The cast holds only while the shader is on. With lightshader false the background is a
        // ColorDrawable instead, as the second half of
        // unsetColorFallsBackAndShaderOffShowsTheFirstColorAlone shows.
        return ((GradientDrawable)stick.stickLight.getBackground()).getColors();
    }

    boolean vibrated() {
        return shadowOf((Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void showStickOpensTheStickWithTheSavedColorAndName() throws Exception {
        MainActivity main=MainActivityTest.startWithData();
        prefs.edit().putInt("actcolor1",Color.RED).putInt("actcolor2",Color.GREEN)
                .putString("nameonstick","Jimin").putInt("fontselpos",1).commit();
        MainActivityTest.tap(main.showStickButton);
        Intent intent=shadowOf(main).getNextStartedActivity();
        assertEquals(PlayStickActivity.class.getName(),intent.getComponent().getClassName());
        // Built from the intent that MainActivity started, so the stick reads the same preferences
        // written above.
        PlayStickActivity stick=Robolectric.buildActivity(PlayStickActivity.class,intent).setup().get();
        assertArrayEquals(new int[]{Color.RED,Color.GREEN},lightColors(stick));
        assertEquals("Jimin",stick.stickName.getText().toString());
        // The same sorted file that MainActivity loaded as fontList.get(1).
        assertEquals(Typeface.createFromFile(main.getFilesDir()+"/lightStickData/fontlist/font2.ttf"),stick.stickName.getTypeface());
    }

    @Test
    public void unsetColorFallsBackAndShaderOffShowsTheFirstColorAlone() {
        prefs.edit().putInt("actcolor1",Color.RED).commit();
        // With only the first color saved, the light shows the same fallback pair seen in the
        // shake tests, not red.
        assertArrayEquals(new int[]{-2752771,-9437219},lightColors(startStick()));

        prefs.edit().putInt("actcolor2",Color.GREEN).putBoolean("lightshader",false).commit();
        PlayStickActivity stick=startStick();
        // Once both colors are saved and the shader is off, the background is a plain fill of the
        // first color.
        assertEquals(Color.RED,((ColorDrawable)stick.stickLight.getBackground()).getColor());
    }

    @Test
    public void lightBlinksAtTheSavedSpeedWhileShown() {
        // The assertions show that position 3 toggles the light every 250 ms: it is still visible
        // at 230 ms, hidden at 250 ms and visible again at 500 ms.
        prefs.edit().putInt("lightspeedpos",3).commit();
        // Starting the activity moves the clock a little, hence the 20 ms margins.
        View light=startStick().stickLight;
        MainActivityTest.idle(230);
        assertEquals(View.VISIBLE,light.getVisibility());
        MainActivityTest.idle(20);
        assertEquals(View.INVISIBLE,light.getVisibility());
        MainActivityTest.idle(230);
        assertEquals(View.INVISIBLE,light.getVisibility());
        MainActivityTest.idle(20);
        assertEquals(View.VISIBLE,light.getVisibility());
        MainActivityTest.idle(250);
        // After the pause the light keeps its last visibility and stops toggling, even across a
        // full second.
        current.pause();
        assertEquals(View.VISIBLE,light.getVisibility());
        MainActivityTest.idle(1000);
        assertEquals(View.VISIBLE,light.getVisibility());
    }

    @Test
    public void shakeTakesTheNextPresetOnlyWithLightShakeOn() {
        prefs.edit().putInt("colorpos",9).commit();
        PlayStickActivity stick=startStick();
        // The presets are read from the activity's own arrays, so the test does not depend on
        // their values.
        int[] firstPreset={stick.startColors[0],stick.endColors[0]};
        int[] secondPreset={stick.startColors[1],stick.endColors[1]};
        // A 1 g shake leaves the fallback pair. A 3 g shake applies the first preset, a repeat 100
        // ms later is ignored, and a shake after a further 500 ms moves to the second preset.
        shake(1);
        assertArrayEquals(new int[]{-2752771,-9437219},lightColors(stick));
        shake(3);
        assertArrayEquals(firstPreset,lightColors(stick));
        MainActivityTest.idle(100);
        shake(3);
        assertArrayEquals(firstPreset,lightColors(stick));
        MainActivityTest.idle(500);
        shake(3);
        assertArrayEquals(secondPreset,lightColors(stick));

        // With lightshakecolor off, a 3 g shake leaves the fallback pair.
        prefs.edit().putBoolean("lightshakecolor",false).commit();
        stick=startStick();
        shake(3);
        assertArrayEquals(new int[]{-2752771,-9437219},lightColors(stick));
    }

    @Test
    public void shakeSoundFollowsTheSoundSetting() {
        prefs.edit().putString("musicuri","file:///sdcard/beep.wav").commit();
        startStick();
        shake(3);
        // With the default sound setting, a shake plays musicuri and does not vibrate.
        assertEquals(ShadowMediaPlayer.State.STARTED,players.get(0).getState());
        assertFalse(vibrated());

        // Index 2 vibrates instead of playing: players stays at the one created by the first
        // stick.
        prefs.edit().putInt("soundsettingindex",2).commit();
        startStick();
        shake(3);
        assertEquals(1,players.size());
        assertTrue(vibrated());
    }

    @Test
    public void soundWithVibrationDoesBothAndShakeSoundOffDoesNeither() {
        // Index 3 with shakesound off neither creates a player nor vibrates.
        prefs.edit().putInt("soundsettingindex",3).putBoolean("shakesound",false).commit();
        startStick();
        shake(3);
        assertTrue(players.isEmpty());
        assertFalse(vibrated());

        // With shakesound on, index 3 both plays the sound and vibrates.
        prefs.edit().putBoolean("shakesound",true).putString("musicuri","file:///sdcard/beep.wav").commit();
        startStick();
        shake(3);
        assertEquals(ShadowMediaPlayer.State.STARTED,players.get(0).getState());
        assertTrue(vibrated());
    }
}
