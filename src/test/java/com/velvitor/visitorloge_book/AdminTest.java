/*
 * Robolectric tests that drive the admin path from the main registration screen: the password
 * dialog, settings changes and their effect on the main screen and the check-in form, the
 * close-app setting, and the idle screen saver. Preferences are set up and screens are started
 * through statically imported helpers before each scenario runs. The admin screen is opened for a
 * result, and that result reaches the main screen only through leaveAdmin, which plays the
 * system's part. A test that changes settings must therefore call leaveAdmin before checking the
 * main screen.
 */
package com.velvitor.visitorloge_book;

import static com.velvitor.visitorloge_book.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /** Leaves the admin screen and hands its result to the main screen, as the system does. */
    private static void leaveAdmin(MainRegistrationActivity main, ShadowActivity.IntentForResult request, MainAdminActivity admin) {
        if (!admin.isFinishing())
            admin.onBackPressed();
        shadowOf(main).receiveResult(request.intent, shadowOf(admin).getResultCode(), shadowOf(admin).getResultIntent());
        idle();
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneOpensAdmin() {
        // commit writes synchronously, so password checking and the known password are in place
        // before the main screen starts.
        prefs().edit().putBoolean("AdminPasswordValidationKey", true).putString("AdminPasswordKey", "1234").commit();
        MainRegistrationActivity main = startMain();

        chooseAdmin(main);
        Dialog login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.txtPass)).setText("4321");
        // With the wrong password, the test expects the invalid-access snackbar, a dismissed
        // dialog and no admin screen.
        login.findViewById(R.id.btnOk).performClick();
        idle();
        TextView snackbar = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.label_invalid_access), snackbar.getText().toString());
        assertTrue(shadowOf(login).hasBeenDismissed());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The first dialog was dismissed, so a new one is opened for the second try.
        chooseAdmin(main);
        login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.txtPass)).setText("1234");
        login.findViewById(R.id.btnOk).performClick();
        // The right password starts the admin screen for a result, which is what leaveAdmin later
        // routes back to the main screen.
        assertEquals(MainAdminActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void settingsChangedInAdminShowOnMainScreenAndCheckInForm() throws Exception {
        MainRegistrationActivity main = startMain();
        ShadowActivity.IntentForResult request = openAdmin(main);
        // Built from the exact intent the main screen asked for, so its result can be matched to
        // that request.
        MainAdminActivity admin = Robolectric.buildActivity(MainAdminActivity.class, request.intent).setup().get();

        // The tap opens the edit dialog, and the positive button commits the typed company name.
        tapPreference(admin, "CompanyNameKey");
        PreferenceFragment settings = (PreferenceFragment) admin.getFragmentManager().findFragmentById(android.R.id.content);
        EditTextPreference companyName = (EditTextPreference) settings.findPreference("CompanyNameKey");
        companyName.getEditText().setText("Acme");
        ((AlertDialog) companyName.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test expects this tap to turn the e-mail field on; the check-in form check at the
        // end confirms it.
        tapPreference(admin, "EmailRequiredKey");

        // The logo: the picker hands back an image, which becomes the company logo.
        tapPreference(admin, "CompanyLogoFilenameKey");
        Intent picker = shadowOf(admin).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A real 200×100 PNG in the cache directory, so the picker's answer points at a file that
        // can be decoded.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's answer is RESULT_OK, with the file URI as its data.
        shadowOf(admin).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        leaveAdmin(main, request, admin);
        // After the change, the welcome title shows the greeting and the company name on two
        // lines.
        assertEquals("Welcome\nAcme", ((TextView) main.findViewById(R.id.txtWelcomeTitle)).getText().toString());
        // With a logo set, the logo view is shown and the app-name label is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.logoPic).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lblAppName).getVisibility());

        click(main, R.id.btnCheckIn);
        CheckInActivity form = startNext(main, CheckInActivity.class);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_eMail).getVisibility());
    }

    @Test
    public void closeAppEndsTheMainScreen() {
        MainRegistrationActivity main = startMain();
        ShadowActivity.IntentForResult request = openAdmin(main);
        MainAdminActivity admin = Robolectric.buildActivity(MainAdminActivity.class, request.intent).setup().get();
        tapPreference(admin, "CloseAppKey");
        // Close-app finishes the admin screen at once, which is why leaveAdmin skips onBackPressed
        // here.
        assertTrue(admin.isFinishing());

        // The main screen ends the process with System.exit, which this test turns into an exception.
        SecurityManager exitTrap = new SecurityManager() {
            // Allows every other permission check, so that installing the manager traps only exit
            // and nothing else in the test.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitTrap);
        try {
            leaveAdmin(main, request, admin);
            fail("the app was not closed");
        } catch (SecurityException expected) {
            // The message shows that the exit status was 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Cleared in finally, so the trap does not outlast this test even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void idleTimeStartsTheScreenSaverUntilTouched() {
        // The screen saver is turned on with a 60000 ms timeout and a video path that must reach
        // the player.
        prefs().edit().putBoolean("InactivityVideoEnabledKey", true).putString("InactivityTimeoutKey", "60000")
                .putString("InactivityVideoFilenameKey", "/sdcard/saver.mp4").commit();
        MainRegistrationActivity main = startMain();

        // 59000 ms is one second short of the timeout, so nothing has started yet; the next 1000
        // ms reaches 60000 exactly and starts the player.
        idleFor(59000);
        assertNull(shadowOf(main).getNextStartedActivity());
        idleFor(1000);
        Intent saver = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), saver.getComponent().getClassName());
        assertEquals("/sdcard/saver.mp4", saver.getStringExtra("VideoFilePath"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, saver).setup().get();
        View video = player.findViewById(R.id.videoView);
        // A single ACTION_DOWN at (10, 10) on the video view is enough to end the player.
        video.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(player.isFinishing());
    }
}
