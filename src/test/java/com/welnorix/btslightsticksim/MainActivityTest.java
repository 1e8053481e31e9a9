/*
 * Robolectric tests that drive MainActivity the way a user would. They tap rows and buttons,
 * advance the main looper past the app's 100 ms button delay, and then check the shown text, the
 * dialogs and the keys saved in "lightdatapref". The static helpers build and start the activity,
 * answer the storage permission, poll until the background unpacking has filled fontList, and
 * reach rows inside dialogs and recycler lists. StartApp also reuses startWithData and text. Each
 * test reads prefs through the application, so it sees exactly what the activity committed.
 */
package com.welnorix.btslightsticksim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welnorix.btslightsticksim.Helper.ColorHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Same preferences file the activity writes; Robolectric gives each test a fresh application,
     * so every test starts with no saved keys.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs=RuntimeEnvironment.getApplication().getSharedPreferences("lightdatapref",Activity.MODE_PRIVATE);
    }

    static void idle(long ms) {
        // Under Robolectric's paused main looper, posted runnables run only when the clock is
        // advanced; this runs every task due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a view and waits the 100 ms that the app's buttons wait before acting. */
    static void tap(View view) {
        // performClick posts act() with a 100 ms delay, so without the idle the click would have
        // no visible effect yet.
        view.performClick();
        idle(100);
    }

    static void grantStorage(MainActivity activity) {
        // The grant is recorded on the shadow application first, so any later permission check by
        // the activity also succeeds.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the result callback directly with request code 101, as the system would after the
        // user taps Allow.
        activity.onRequestPermissionsResult(101,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The archive is unpacked on a background thread; its results are posted to the main looper. */
    static void waitForData(MainActivity activity) throws InterruptedException {
        // At most 200 polls of 50 ms, about 10 s; the loop stops as soon as fontList has an entry
        // and never fails by itself, leaving that to the caller's asserts.
        for (int i=0;i<200 && activity.fontList.isEmpty();i++){
            Thread.sleep(50);
            // The unpacking thread's results are posted to the main looper, so they land only when
            // it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MainActivity startWithData() throws InterruptedException {
        // setup runs create, start, resume and makes the activity visible, so onCreate has already
        // read the prefs.
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        grantStorage(activity);
        waitForData(activity);
        return activity;
    }

    static String text(Activity activity,int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    static Dialog openDialog(View row) {
        tap(row);
        // Only valid right after the tap: the delayed click handler must have shown the dialog,
        // which then becomes the latest one.
        return ShadowDialog.getLatestDialog();
    }

    static View rowAt(Dialog dialog,int recyclerId,int position) {
        RecyclerView recycler=dialog.findViewById(recyclerId);
        // A RecyclerView inside a dialog gets no layout on its own; a raw 1000 used as a
        // MeasureSpec has mode UNSPECIFIED and size 1000, and the layout call creates the view
        // holders.
        recycler.measure(1000,1000);
        recycler.layout(0,0,1000,1000);
        // findViewHolderForAdapterPosition returns null for a position outside the laid-out rows,
        // which would throw here.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on the row turns the switch and its saved key off, and a tap on the switch turns them on. */
    void assertRowAndSwitchFlip(View row,Switch toggle,String key) {
        // The row acts after the 100 ms delay, while the switch click below saves at once, which
        // is why no idle follows it.
        tap(row);
        assertFalse(toggle.isChecked());
        // Passes only because the key starts unset and the switch starts checked, with the default
        // true.
        assertFalse(prefs.getBoolean(key,true));
        toggle.performClick();
        assertTrue(prefs.getBoolean(key,false));
    }

    /** Opens the main screen's menu and picks the item with this title. */
    static void pickMenuItem(MainActivity activity,String title) {
        tap(activity.stickMenuButton);
        // The menu is shown as a popup window whose content view is a ListView of titles.
        ListView list=(ListView)shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i=0;i<list.getAdapter().getCount();i++){
            if (list.getAdapter().getItem(i).toString().equals(title)){
                // Every item whose text equals the title is clicked; a title with no match clicks
                // nothing and the caller's asserts fail.
                list.performItemClick(null,i,i);
            }
        }
        // idle(0) runs work the item click posted without delay, such as starting an activity or
        // showing a dialog.
        idle(0);
    }

    @Test
    public void startShowsSavedSettingsAndUnpacksTheArchiveOnlyOnFirstRun() throws Exception {
        // Prefs are seeded before the activity is built, so onCreate shows them; lightspeedpos 4
        // appears as "Super Fast".
        prefs.edit().putString("nameonstick","Jimin").putInt("fontselpos",2).putInt("lightspeedpos",4)
                .putBoolean("lightshader",false).putString("lightsoundname","Music 2")
                .putBoolean("lightshakecolor",false).putInt("actcolor1",Color.RED).putInt("actcolor2",Color.BLUE).commit();
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Jimin",text(activity,R.id.nameonsticktext));
        assertEquals("Super Fast",text(activity,R.id.lightspeedtext));
        assertFalse(activity.lightShaderSwitch.isChecked());
        assertEquals("Music 2",text(activity,R.id.lightsoundtext));
        assertFalse(activity.lightShakeSwitch.isChecked());
        assertArrayEquals(new int[]{Color.RED,Color.BLUE},((GradientDrawable)activity.colorPreview.getBackground()).getColors());
        // Before the permission is answered nothing has been unpacked.
        assertTrue(activity.soundPaths.isEmpty());

        grantStorage(activity);
        ProgressDialog progress=(ProgressDialog)ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Granting starts the unpacking and shows this progress dialog until the results arrive.
        assertEquals("Preparing data",shadowOf(progress).getMessage().toString());
        waitForData(activity);
        assertFalse(progress.isShowing());
        assertEquals(3,activity.soundPaths.size());
        assertEquals(3,activity.fontList.size());
        // fontselpos 2 is applied to the name only once the fonts exist.
        assertSame(activity.fontList.get(2),activity.nameOnStickText.getTypeface());

        // The second activity starts after unpacking has finished: it shows no dialog at all and
        // has the same sound paths and font at once.
        ShadowDialog.reset();
        MainActivity later=Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null,ShadowDialog.getLatestDialog());
        assertEquals(activity.soundPaths,later.soundPaths);
        assertSame(later.fontList.get(2),later.nameOnStickText.getTypeface());
    }

    @Test
    public void refusedPermissionOffersThisAppsSettingsPage() throws Exception {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED, which makes the activity show an alert instead
        // of unpacking.
        activity.onRequestPermissionsResult(101,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},new int[]{-1});
        AlertDialog alert=(AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The negative button of that alert is the one that opens this app's details page in
        // system settings.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        Intent intent=shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,intent.getAction());
        assertEquals(Uri.parse("package:com.welnorix.btslightsticksim"),intent.getData());
        // The archive is unpacked into the app's own files folder, which needs no permission.
        waitForData(activity);
        assertEquals(3,activity.soundPaths.size());
        assertEquals(3,activity.fontList.size());
    }

    @Test
    public void nameAndSoundDialogsWorkBeforeTheDataIsLoaded() {
        // Until the permission is answered, fontList and soundPaths are empty.
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog=openDialog(activity.nameOnStickButton);
        // relname2 is the preset "Jin"; the OK listener skips the typeface while fontList is
        // empty, so the name is still saved.
        tap(dialog.findViewById(R.id.relname2));
        tap(dialog.findViewById(R.id.okbutton));
        assertEquals("Jin",text(activity,R.id.nameonsticktext));

        dialog=openDialog(activity.lightSoundButton);
        tap(dialog.findViewById(R.id.okbutton));
        assertFalse(dialog.isShowing());
        // OK with no row tapped saves the first sound, index 0.
        assertEquals(0,prefs.getInt("musicsel",-1));

        // A saved custom sound that no longer resolves keeps its saved label.
        prefs.edit().putInt("musicsel",-1).putString("musicuri","content://media/internal/audio/media/99").commit();
        dialog=openDialog(activity.lightSoundButton);
        // "Music1" is the default label the activity falls back to when lightsoundname is unset.
        assertEquals("Music1",((TextView)dialog.findViewById(R.id.selectmusicname)).getText().toString());
    }

    @Test
    public void presetColorIsSavedAndCancelChangesNothing() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog=openDialog(activity.lightColorButton);
        // Tapping preset 5 selects it but only OK saves; colorpos is stored as 5 and the colors
        // come from index 4.
        tap(dialog.findViewById(R.id.reldefcolor5));
        tap(dialog.findViewById(R.id.okbutton));
        assertFalse(dialog.isShowing());
        int[] preset5={activity.startColors[4],activity.endColors[4]};
        assertEquals(5,prefs.getInt("colorpos",0));
        assertTrue(prefs.getBoolean("isdefcolorsel",false));
        assertEquals(preset5[0],prefs.getInt("actcolor1",0));
        assertEquals(preset5[1],prefs.getInt("actcolor2",0));
        assertArrayEquals(preset5,((GradientDrawable)activity.colorPreview.getBackground()).getColors());

        dialog=openDialog(activity.lightColorButton);
        // Reopening marks the saved preset with its tick.
        assertEquals(View.VISIBLE,dialog.findViewById(R.id.tick5).getVisibility());
        // Preset 2 is tapped and then cancelled, so the saved position and the preview must stay
        // on preset 5.
        tap(dialog.findViewById(R.id.reldefcolor2));
        tap(dialog.findViewById(R.id.cancelbutton));
        assertFalse(dialog.isShowing());
        assertEquals(5,prefs.getInt("colorpos",0));
        assertArrayEquals(preset5,((GradientDrawable)activity.colorPreview.getBackground()).getColors());
    }

    @Test
    public void movedBarsReplaceThePresetAndAreRestoredOnReopen() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog=openDialog(activity.lightColorButton);
        ColorHelper bar1=dialog.findViewById(R.id.colorseekbar1);
        ColorHelper bar2=dialog.findViewById(R.id.colorseekbar2);
        // A change made in code is not the user's: the preset stays chosen.
        bar1.setProgress(200);
        assertTrue(activity.defaultColorSelected);
        for (int i=0;i<5;i++){
            // Key presses go through the seek bar's own handling, which reports fromUser true and
            // so switches to bar colors.
            bar2.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertFalse(activity.defaultColorSelected);
        // Preset 1 is the default colorpos, so its tick is the one that gets hidden.
        assertEquals(View.GONE,dialog.findViewById(R.id.tick1).getVisibility());
        // getColor computes progress*360/360, so with max 360 the hue in degrees equals the
        // progress.
        assertEquals(Color.HSVToColor(new float[]{bar2.getProgress(),1,1}),bar2.getColor());
        tap(dialog.findViewById(R.id.okbutton));

        assertFalse(prefs.getBoolean("isdefcolorsel",true));
        assertEquals(bar1.getColor(),prefs.getInt("actcolor1",0));
        assertEquals(bar2.getColor(),prefs.getInt("actcolor2",0));
        assertArrayEquals(new int[]{bar1.getColor(),bar2.getColor()},((GradientDrawable)activity.colorPreview.getBackground()).getColors());

        dialog=openDialog(activity.lightColorButton);
        // Progress 200 was set in code, yet it is restored from seekprogress1, which OK stored
        // even though the change was not the user's.
        assertEquals(200,((ColorHelper)dialog.findViewById(R.id.colorseekbar1)).getProgress());
        assertEquals(bar2.getProgress(),((ColorHelper)dialog.findViewById(R.id.colorseekbar2)).getProgress());
        assertEquals(View.GONE,dialog.findViewById(R.id.tick1).getVisibility());
    }

    @Test
    public void presetNameAndFontAreSavedAndCancelChangesNothing() throws Exception {
        MainActivity activity=startWithData();
        Dialog dialog=openDialog(activity.nameOnStickButton);
        // Preset names are shown in their rows; row 8 reads "Jungkook".
        assertEquals("Jungkook",((TextView)dialog.findViewById(R.id.nametext8)).getText().toString());
        tap(dialog.findViewById(R.id.relname3));
        // The font row is clicked directly, not through tap, because it acts at once and restyles
        // the preset name preview without any delay.
        rowAt(dialog,R.id.fontlist,1).performClick();
        assertSame(activity.fontList.get(1),activity.nameText3.getTypeface());
        tap(dialog.findViewById(R.id.okbutton));
        assertFalse(dialog.isShowing());
        assertEquals("Suga",prefs.getString("nameonstick",null));
        // itemnamepos is zero-based, so relname3 is stored as 2 and its name is "Suga".
        assertEquals(2,prefs.getInt("itemnamepos",0));
        assertEquals(1,prefs.getInt("fontselpos",0));
        assertEquals("Suga",text(activity,R.id.nameonsticktext));
        assertSame(activity.fontList.get(1),activity.nameOnStickText.getTypeface());

        dialog=openDialog(activity.nameOnStickButton);
        tap(dialog.findViewById(R.id.relname1));
        // Cancel after choosing relname1 must leave both the saved name and the main screen on
        // "Suga".
        tap(dialog.findViewById(R.id.cancelbutton));
        assertFalse(dialog.isShowing());
        assertEquals("Suga",prefs.getString("nameonstick",null));
        assertEquals("Suga",text(activity,R.id.nameonsticktext));
    }

    @Test
    public void typedNameIsSavedAndAnEmptyBoxSavesNothing() throws Exception {
        MainActivity activity=startWithData();
        Dialog dialog=openDialog(activity.nameOnStickButton);
        EditText box=dialog.findViewById(R.id.usertextbox);
        box.setText("x");
        // The box is filled and then emptied, so its text has changed but ends empty; OK must then
        // refuse with a toast and keep the dialog open.
        box.setText("");
        tap(dialog.findViewById(R.id.okbutton));
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a name",ShadowToast.getTextOfLatestToast());
        // Nothing was written, since prefs start empty in each test.
        assertFalse(prefs.contains("nameonstick"));

        box.setText("ARMY");
        tap(dialog.findViewById(R.id.okbutton));
        assertFalse(dialog.isShowing());
        assertEquals("ARMY",prefs.getString("nameonstick",null));
        // A typed name is saved with itemnamepos -1, the value that selects typed mode in the OK
        // listener.
        assertEquals(-1,prefs.getInt("itemnamepos",0));
        assertEquals("ARMY",text(activity,R.id.nameonsticktext));

        dialog=openDialog(activity.nameOnStickButton);
        // Reopening in typed mode puts the saved text back in the box.
        assertEquals("ARMY",((EditText)dialog.findViewById(R.id.usertextbox)).getText().toString());
    }

    @Test
    public void speedIsSavedWithItsLabelAndCancelChangesNothing() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog=openDialog(activity.lightSpeedButton);
        // The Super Fast row saves lightspeedpos 4 and updates the label on OK.
        tap(dialog.findViewById(R.id.relsuperfastspeed));
        tap(dialog.findViewById(R.id.okbutton));
        assertEquals(4,prefs.getInt("lightspeedpos",0));
        assertEquals("Super Fast",text(activity,R.id.lightspeedtext));

        dialog=openDialog(activity.lightSpeedButton);
        // The Low row is chosen and then cancelled, so position 4 and its label must stay.
        tap(dialog.findViewById(R.id.rellowspeed));
        tap(dialog.findViewById(R.id.cancelbutton));
        assertFalse(dialog.isShowing());
        assertEquals(4,prefs.getInt("lightspeedpos",0));
        assertEquals("Super Fast",text(activity,R.id.lightspeedtext));
    }

    @Test
    public void shaderRowAndSwitchFlipItAtOnce() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        assertRowAndSwitchFlip(activity.lightShaderButton,activity.lightShaderSwitch,"lightshader");
    }

    @Test
    public void shakeRowAndSwitchFlipItAtOnce() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        assertRowAndSwitchFlip(activity.lightShakeButton,activity.lightShakeSwitch,"lightshakecolor");
    }

    @Test
    public void tappedSoundPlaysAndIsSavedAndCancelPutsTheLabelBack() throws Exception {
        final List<ShadowMediaPlayer> players=new ArrayList<>();
        // Every data source reports a 500 ms duration and 0 ms preparation, so shadow players
        // prepare and start instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500,0));
        // Collects each player's shadow in creation order, so index 0 is the first sound played.
        ShadowMediaPlayer.setCreateListener((player,shadow) -> players.add(shadow));
        MainActivity activity=startWithData();
        Dialog dialog=openDialog(activity.lightSoundButton);
        // A row click plays its sound at once, with no delay.
        rowAt(dialog,R.id.soundlist,1).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED,players.get(0).getState());
        assertEquals(DataSource.toDataSource(activity.soundPaths.get(1)),players.get(0).getDataSource());
        tap(dialog.findViewById(R.id.okbutton));
        assertFalse(dialog.isShowing());
        assertEquals(1,prefs.getInt("musicsel",0));
        assertEquals("Music 2",prefs.getString("lightsoundname",null));
        assertEquals(Uri.parse("file://"+activity.soundPaths.get(1)).toString(),prefs.getString("musicuri",null));
        assertEquals("Music 2",text(activity,R.id.lightsoundtext));

        dialog=openDialog(activity.lightSoundButton);
        rowAt(dialog,R.id.soundlist,2).performClick();
        // Row 2 changes musicName before Cancel; the cancel listener must put back the saved
        // "Music 2", and musicsel stays 1.
        tap(dialog.findViewById(R.id.cancelbutton));
        assertFalse(dialog.isShowing());
        assertEquals("Music 2",activity.musicName);
        assertEquals(1,prefs.getInt("musicsel",0));
    }

    @Test
    public void pickedNotificationSoundIsSavedAsCustom() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500,0));
        MainActivity activity=startWithData();
        Dialog dialog=openDialog(activity.lightSoundButton);
        tap(dialog.findViewById(R.id.selectmusicbutton));
        // The pick button starts the ringtone picker for a result.
        Intent picker=shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER,picker.getAction());
        Uri picked=Uri.parse("content://media/internal/audio/media/7");
        // Feeds the picker's answer back as the system would, with the picked URI in
        // EXTRA_RINGTONE_PICKED_URI.
        shadowOf(activity).receiveResult(picker,Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI,picked));
        // musicPos -1 marks a custom sound rather than an unpacked one.
        assertEquals(-1,activity.musicPos);
        tap(dialog.findViewById(R.id.okbutton));
        assertEquals(-1,prefs.getInt("musicsel",0));
        assertEquals(picked.toString(),prefs.getString("musicuri",null));
        // With no media provider on the host, the title is the URI's last segment.
        assertEquals("7",prefs.getString("lightsoundname",null));
        assertEquals("7",text(activity,R.id.lightsoundtext));

        dialog=openDialog(activity.lightSoundButton);
        // A saved custom sound keeps its name label visible when the dialog is reopened.
        assertEquals(View.VISIBLE,dialog.findViewById(R.id.selectmusicname).getVisibility());
    }

    @Test
    public void settingsRowsCheckTheirRadioAndOkSaves() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog=openDialog(activity.lightSettingsButton);
        // The row tap checks the vibration-only radio, whose listener unchecks sound-only.
        tap(dialog.findViewById(R.id.relrbonlyvibration));
        assertTrue(((RadioButton)dialog.findViewById(R.id.rbonlyvibration)).isChecked());
        assertFalse(((RadioButton)dialog.findViewById(R.id.rbonlysound)).isChecked());
        ((Switch)dialog.findViewById(R.id.shakesoundswitch)).performClick();
        tap(dialog.findViewById(R.id.okbutton));
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("shakesound",true));
        // Vibration only is stored as soundsettingindex 2, matching how PlayStickActivity reads
        // it.
        assertEquals(2,prefs.getInt("soundsettingindex",0));

        dialog=openDialog(activity.lightSettingsButton);
        assertTrue(((RadioButton)dialog.findViewById(R.id.rbonlyvibration)).isChecked());
        // Choosing sound with vibration unchecks the saved radio, but Cancel must keep index 2.
        tap(dialog.findViewById(R.id.relrbsoundwithvibration));
        assertFalse(((RadioButton)dialog.findViewById(R.id.rbonlyvibration)).isChecked());
        tap(dialog.findViewById(R.id.cancelbutton));
        assertFalse(dialog.isShowing());
        assertEquals(2,prefs.getInt("soundsettingindex",0));
    }

    @Test
    public void shareAppOpensAChooserWithTheShareText() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        pickMenuItem(activity,"Share App");
        Intent chooser=shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER,chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share=chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND,share.getAction());
        // The share text ends with the store page's query for this package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.welnorix.btslightsticksim"));
    }

    @Test
    public void rateNowOpensTheStorePage() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        pickMenuItem(activity,"Rate App");
        Dialog rateDialog=ShadowDialog.getLatestDialog();
        // Rate now opens the store page and closes the rate dialog.
        tap(rateDialog.findViewById(R.id.ratenowbutton));
        Intent intent=shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW,intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.welnorix.btslightsticksim",intent.getDataString());
        assertFalse(rateDialog.isShowing());
    }

    @Test
    public void privacyPolicyOpensItsScreen() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        pickMenuItem(activity,"Privacy policy");
        Intent intent=shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(),intent.getComponent().getClassName());
        // The screen is built from the intent the menu started, to check that its layout shows the
        // policy text.
        PrivacyPolicyActivity policy=Robolectric.buildActivity(PrivacyPolicyActivity.class,intent).setup().get();
        assertTrue(text(policy,R.id.policytext).contains("device identifiers"));
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        AlertDialog alert=(AlertDialog)ShadowDialog.getLatestDialog();
        // The negative button dismisses the alert and keeps the activity running.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
