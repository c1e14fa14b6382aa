/*
 * Drives the app's dialogs from the screen and checks what each one saves, starts or closes: the
 * auto-play delay input, the auto-play note, the paid-edition prompt, the launch yes/no prompt,
 * and the timeout shared by the grid, yes/no and paid-edition prompts. Each test opens a screen
 * through the AppTest helpers and clicks view ids. It then reads back shared preferences, started
 * intents, scheduled alarms or toasts. Reading a started intent or an alarm takes it off
 * Robolectric's queue, so a later null check sees only what happened after the last read.
 */
package com.welrovan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovan.plugin.dialog.AutoPlayNoteDialog;
import com.welrovan.plugin.dialog.GetProVersionDialog;
import com.welrovan.plugin.dialog.SetAutoPlayDelayDialog;
import com.welrovan.plugin.dialog.YesNoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTest {

    /**
     * Opens the delay dialog from the headset tab, checks its type and types the text in without
     * confirming it, so the caller chooses how to leave it: by the confirm button or by back.
     */
    private Dialog delayDialog(Activity headset, String text) {
        click(headset, R.id.headsetButtonSetAutoPlayDelay);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SetAutoPlayDelayDialog);
        ((EditText) dialog.findViewById(R.id.editTextAutoPlayDelay)).setText(text);
        return dialog;
    }

    @Test
    public void autoPlayDelayTakesZeroToSixtyEmptyAsOneAndSavesOnBack() throws Exception {
        // Tab index 2 is the headset tab; checking its auto-play box first shows the auto-play
        // note, which is dismissed so that the delay dialog becomes the latest one.
        Activity headset = tab(openMain(), 2);
        click(headset, R.id.headsetPlayCheck);
        ShadowDialog.getLatestDialog().dismiss();
        Dialog dialog = delayDialog(headset, "");
        // An empty field is saved as 1 and the dialog closes; this button id is the one that
        // confirms the delay.
        click(dialog.findViewById(R.id.ButtonAutoPlayExplain));
        assertFalse(dialog.isShowing());
        assertEquals(1, prefs().getInt("AutoPlayDelay-Headset", -1));
        click(delayDialog(headset, "60").findViewById(R.id.ButtonAutoPlayExplain));
        assertEquals(60, prefs().getInt("AutoPlayDelay-Headset", -1));
        // 61 is one past the range 0..60, so the dialog stays open, a toast explains, and the
        // stored 60 is kept.
        dialog = delayDialog(headset, "61");
        click(dialog.findViewById(R.id.ButtonAutoPlayExplain));
        assertTrue(dialog.isShowing());
        assertEquals("Delay out of range, please input a number between 0 and 60", ShadowToast.getTextOfLatestToast());
        assertEquals(60, prefs().getInt("AutoPlayDelay-Headset", -1));
        // Back on an out-of-range value keeps the stored 60, while back on a valid "0" below saves
        // it, so back also confirms valid input.
        dialog.onBackPressed();
        assertEquals(60, prefs().getInt("AutoPlayDelay-Headset", -1));
        delayDialog(headset, "0").onBackPressed();
        assertEquals(0, prefs().getInt("AutoPlayDelay-Headset", -1));
    }

    @Test
    public void autoPlayNoteOpensHelpAndCanBeTurnedOff() throws Exception {
        Activity headset = tab(openMain(), 2);
        click(headset, R.id.headsetPlayCheck);
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note instanceof AutoPlayNoteDialog);
        click(note.findViewById(R.id.helpButtonDialog));
        started(HelpPage.class);
        // Unchecking and then checking the box brings the note back, since nothing has turned it
        // off yet.
        click(headset, R.id.headsetPlayCheck);
        click(headset, R.id.headsetPlayCheck);
        note = ShadowDialog.getLatestDialog();
        click(note.findViewById(R.id.checkBoxDoNotShowAutoPlayNote));
        // With the do-not-show box ticked, acknowledging closes the note and stores dontShowNote.
        click(note.findViewById(R.id.ButtonVolumeAck));
        assertFalse(note.isShowing());
        assertTrue(prefs().getBoolean("dontShowNote", false));
        click(headset, R.id.headsetPlayCheck);
        click(headset, R.id.headsetPlayCheck);
        // The latest dialog is still the old note, so toggling the box again showed no new one.
        assertEquals(note, ShadowDialog.getLatestDialog());
    }

    @Test
    public void proPromptBuysOrCancels() throws Exception {
        // Tab index 0 is power; turning toggles on and pressing set toggles starts the
        // paid-edition prompt as its own activity.
        Activity power = tab(openMain(), 0);
        click(power, R.id.powerToggleCheckbox);
        click(power, R.id.powerButtonSetToggles);
        GetProVersionDialog prompt = follow(GetProVersionDialog.class);
        // Buy finishes the prompt and opens the market page; cancel below finishes it and starts
        // nothing.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonBuyInMarket));
        assertTrue(prompt.isFinishing());
        assertEquals("market://details?id=com.welrovan.pro.plugin", started(null).getDataString());
        click(power, R.id.powerButtonSetToggles);
        prompt = follow(GetProVersionDialog.class);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancel));
        assertTrue(prompt.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Leaving it with the home key ends it too.
        assertTrue(Robolectric.buildActivity(GetProVersionDialog.class).setup().pause().get().isFinishing());
    }

    @Test
    public void yesLaunchesWithExtrasAndNoCloses() throws Exception {
        // Power is in single-app mode with the prompt on and Maps stored, so
        // launchAppAndEverything starts YesNoDialog and returns true.
        prefs().edit().putBoolean("prefSingleLaunchMode-Power", true).putBoolean("prefDialog-Power", true)
                .putString("AppToLaunchName-Power", "Maps").putString("App_to_launch_package-Power", "com.example.maps")
                .putString("App_to_launch_className-Power", "com.example.maps.MapsActivity").commit();
        assertTrue(new LaunchMe(app, "Power").launchAppAndEverything());
        YesNoDialog prompt = follow(YesNoDialog.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt names the label stored under AppToLaunchName-Power.
        assertEquals("Would you like to launch Maps?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.findViewById(R.id.buttonYesNoYes));
        assertTrue(prompt.isFinishing());
        assertEquals("com.example.maps.MapsActivity", started(null).getComponent().getClassName());
        // Yes starts the stored class and schedules the extras alarm, tagged with the mode;
        // reading the alarm takes it off the queue, so the null check after No shows that No
        // scheduled nothing.
        assertEquals("Power", shadowOf(nextAlarm().operation).getSavedIntent().getStringExtra("alarm_message"));

        new LaunchMe(app, "Power").launchAppAndEverything();
        prompt = follow(YesNoDialog.class);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonYesNoNo));
        assertTrue(prompt.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(nextAlarm());

        // A mode with no app stored still asks, and yes tells that none is set.
        follow(YesNoDialog.class, new android.content.Intent().putExtra("mode", "Usb"));
        // Usb has no app stored, yet the prompt still opens, and yes only shows a toast.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonYesNoYes));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App to Launch is not set"));
    }

    @Test
    public void gridYesNoAndProPromptCloseThemselvesAfterTwentySeconds() throws Exception {
        // Power gets a package so that YesNoDialog has an app to name; the Usb row keeps the grid
        // from finishing at once, which a mode with no apps does.
        prefs().edit().putBoolean("prefSingleLaunchMode-Power", true).putBoolean("prefDialog-Power", true)
                .putString("App_to_launch_package-Power", "com.example.maps").commit();
        DataHelper.getInstance(app).insert("Maps", "Usb", "com.example.maps", "com.example.maps.MapsActivity");
        Activity[] prompts = { Robolectric.buildActivity(GetProVersionDialog.class).setup().get(),
                Robolectric.buildActivity(YesNoDialog.class, new android.content.Intent().putExtra("mode", "Power")).setup().get(),
                Robolectric.buildActivity(GridDialog.class, new android.content.Intent().putExtra("mode", "Usb")).setup().get() };
        // Real time passes: at 19 seconds none of the three has finished, and idleUntil then
        // allows at most 250 rounds of 20 ms, so each one must finish between 19 and about 24
        // seconds.
        Thread.sleep(19000);
        for (Activity prompt : prompts)
            assertFalse(prompt.isFinishing());
        idleUntil(() -> prompts[0].isFinishing() && prompts[1].isFinishing() && prompts[2].isFinishing());
    }
}
