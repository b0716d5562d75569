package com.velvitor.visitorloge_book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app as a user does: starts it from the launcher, follows the intents that its screens
 * start, and reads the dialogs that they show.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** The settings store, for a test to set the settings before the app starts. */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app from the manifest's launcher intent; the AsyncTasks then run inline. */
    static MainRegistrationActivity startMain() {
        // Must be set before the activity is built, so AsyncTasks it starts run on this thread and
        // finish before setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Going through the launcher intent checks the manifest's launcher entry, not just the
        // class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (MainRegistrationActivity) Robolectric.buildActivity(MainRegistrationActivity.class, launch)
                .setup().get();
    }

    /** Starts the activity that "from" asked for last, which must be of class cls. */
    static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        // The intent is taken off Robolectric's queue, so each start is consumed once; with none
        // queued, getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void idle() {
        // Runs only tasks due now; idleFor also moves the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void click(Activity activity, int id) {
        // Idles after each click so posted work and dialogs are in place before the caller checks
        // them.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Does not idle, since setText runs its listeners at once.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the last dialog shown, or null when that dialog has none. */
    static String lastDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // AlertDialogs have this view; a custom dialog may not. With no dialog shown at all, this
        // throws.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Chooses Admin in the main screen's drawer. */
    static void chooseAdmin(MainRegistrationActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Goes through the menu's item listener, as a tap on the drawer entry would.
        nav.getMenu().performIdentifierAction(R.id.nav_admin, 0);
        idle();
    }

    /** Chooses Admin, with the password off, and returns the admin screen's request. */
    static ShadowActivity.IntentForResult openAdmin(MainRegistrationActivity main) {
        chooseAdmin(main);
        // The admin screen must be started for a result; if nothing was started, request is null
        // and this throws.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainAdminActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /** Taps the admin screen's entry whose key or title is keyOrTitle. */
    static void tapPreference(MainAdminActivity admin, String keyOrTitle) {
        // The admin settings are a framework PreferenceFragment placed in android.R.id.content.
        PreferenceFragment settings = (PreferenceFragment) admin.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            Preference item = (Preference) items.getItem(i);
            // String.valueOf turns a missing title into "null", so an entry without a title never
            // matches a real title.
            if (keyOrTitle.equals(item.getKey()) || keyOrTitle.equals(String.valueOf(item.getTitle()))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no entry matches, and the message names what was looked for.
        fail("no entry " + keyOrTitle);
    }

    /** Opens the admin screen from the main screen and starts its entry with this title. */
    static <T extends Activity> T openFromAdmin(MainRegistrationActivity main, int title, Class<T> cls) {
        // Robolectric only records the start, so the admin screen is built here from that intent.
        MainAdminActivity admin = Robolectric.buildActivity(MainAdminActivity.class, openAdmin(main).intent).setup().get();
        tapPreference(admin, admin.getString(title));
        return startNext(admin, cls);
    }
}
