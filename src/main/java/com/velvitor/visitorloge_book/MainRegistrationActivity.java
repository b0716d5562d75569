/*
 * Runs the kiosk-style home screen of a visitor log: it shows a welcome title and either a custom
 * logo or the app name, sends visitors to the check-in or check-out screens, and keeps the system
 * bars hidden. A Handler-based inactivity timer is rescheduled on every user interaction and on
 * resume, and cancelled on pause and stop; when it fires, it opens a video player with the
 * configured video. The drawer's admin item opens the admin screen through an activity-result
 * launcher, optionally behind a password dialog. The result of that screen either closes the app
 * or reloads the form and the inactivity settings from PreferenceHelper.
 */
package com.velvitor.visitorloge_book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.BitmapUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;

public class MainRegistrationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private TextView txtTitle;
    private TextView lblAppName;
    private ImageView logoPic;

    /**
     * Static and assigned in onCreate, so it stays null until this activity has been created at
     * least once.
     */
    public static SharedPreferences globalPreferences;

    private NavigationView navigationView;
    private Dialog dialog;

    /**
     * These defaults hold only until GetInactivityValues runs in onCreate; the timeout is passed
     * to postDelayed, so it is in milliseconds (30000 is 30 seconds).
     */
    private Boolean inactivityVideoEnabled = false;
    private Integer inactivityTimeout = 30000;
    private String inactivityVideoPath = "";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so the callback can start activities and show dialogs.
     */
    private Handler screenSaverHandler = new Handler();
    private Runnable screenSaverCallback = new Runnable() {
        @Override
        public void run() {

            if (inactivityVideoEnabled) {
                // With no path set, the alert is shown once and the flag is cleared, so later
                // timer firings do nothing until GetInactivityValues reloads the settings.
                if (inactivityVideoPath.length() > 0) {
                    Intent intent = new Intent(getBaseContext(), VideoPlayerActivity.class);
                    intent.putExtra("VideoFilePath", inactivityVideoPath);
                    startActivity(intent);
                } else {
                    AppUtils.ShowSimpleAlert(MainRegistrationActivity.this, getString(R.string.title_no_video_set), getString(R.string.label_no_video_set), getString(R.string.label_button_ok));
                    inactivityVideoEnabled = false;
                }
            }
        }
    };

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches the started state.
     */
    private ActivityResultLauncher<Intent> StartAdminRequestIntent = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {

                if (result.getResultCode() == Activity.RESULT_OK
                        && result.getData() != null) {

                    // A missing extra defaults to false, so only an explicit CloseAppFlag of true
                    // ends the app.
                    Boolean closeFlag = result.getData().getBooleanExtra("CloseAppFlag", false);
                    if(closeFlag) {
                        // finishAffinity needs API 16, so older devices can only finish this
                        // activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            MainRegistrationActivity.this.finishAffinity();
                            System.exit(0);
                        } else {
                            MainRegistrationActivity.this.finish();
                        }
                    }else {

                        // Any other OK result reloads the title, logo and inactivity settings, so
                        // values stored while the admin screen was open take effect here.
                        SetFormData();
                        GetInactivityValues();
                    }
                }
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_registration);

        txtTitle = (TextView)findViewById(R.id.txtWelcomeTitle);
        lblAppName = (TextView)findViewById(R.id.lblAppName);
        logoPic = (ImageView)findViewById(R.id.logoPic);

        // With readAgain set to false, the defaults from pref_main are written only on the first
        // run and never overwrite values the user has already saved.
        PreferenceManager.setDefaultValues(this, R.xml.pref_main, false);
        globalPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The device id is generated only when none is stored, so later launches reuse the
        // persisted one.
        if(PreferenceHelper.getDeviceGuid().length() == 0)
            PreferenceHelper.setDeviceGuid(AppUtils.getUniqueID(this));

        hideSystemUI();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);

        // Aligns the toggle indicator with the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TextView recoviURL = navigationView.getHeaderView(0).findViewById(R.id.txtRecoviURL);
        recoviURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW);
                openBrowserIntent.setData(Uri.parse("http://www.app-homepage.example"));
                startActivity(openBrowserIntent);
            }
        });

        Button btnCheckIn = (Button)findViewById(R.id.btnCheckIn);
        Button btnCheckOut = (Button)findViewById(R.id.btnCheckOut);

        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Because of short-circuit evaluation, premium users skip the quota call entirely;
                // standard users reach check-in only while the quota allows it.
                if (!PreferenceHelper.isPremium() && !AppUtils.isStandardPlanQuotaAvailable()) {
                    ShowQuotaExceded();
                } else {
                    Intent intent = new Intent(getBaseContext(), CheckInActivity.class);
                    startActivity(intent);
                }
            }
        });

        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), CheckOutActivity.class);
                startActivity(intent);
            }
        });

        GetInactivityValues();
        SetFormData();
    }

    public void ShowQuotaExceded () {

        AppUtils.ShowSimpleAlert(this, getString(R.string.quota_exceeded_title), getString(R.string.quota_exceeded_message), getString(R.string.label_button_ok));
    }

    /**
     * The title is formatted with the company name. A custom logo replaces the app name only when
     * the bitmap loads; if it is null or reading throws, the visibilities are left as they were.
     */
    private void SetFormData() {

        txtTitle.setText(getString(R.string.title_welcome, PreferenceHelper.getCompanyName()));

        if(PreferenceHelper.getUseCustomLogo()) {

            try {
                Bitmap logoBitmap = BitmapUtils.ReadLogoFromInternalStorage(this);
                if (logoBitmap != null) {
                    logoPic.setImageBitmap(logoBitmap);
                    logoPic.setVisibility(View.VISIBLE);
                    lblAppName.setVisibility(View.GONE);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }else{
            lblAppName.setVisibility(View.VISIBLE);
            logoPic.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again whenever focus returns, because dialogs and other windows can bring the
        // bars back.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUI() {
        // Hide the system bars and lay the content out under them;
        // older versions can only dim and hide the navigation bar.
        int uiOptions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        else
            uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Sticky immersive mode lets a swipe show the bars briefly, after which they hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void resetDisconnectTimer(){

        // Removing the pending callback first keeps at most one queued, so each call pushes the
        // deadline a full inactivityTimeout into the future.
        screenSaverHandler.removeCallbacks(screenSaverCallback);
        screenSaverHandler.postDelayed(screenSaverCallback, inactivityTimeout);
    }

    private void stopDisconnectTimer(){

        screenSaverHandler.removeCallbacks(screenSaverCallback);
    }

    /**
     * Called for touch, key and trackball events dispatched to this activity, so any use of the
     * screen delays the video.
     */
    @Override
    public void onUserInteraction() {

        resetDisconnectTimer();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Cancelled here so the video cannot start while another screen covers this one.
        stopDisconnectTimer();
    }

    @Override
    public void onStop() {

        super.onStop();
        stopDisconnectTimer();
    }

    @Override
    protected void onResume() {

        super.onResume();
        hideSystemUI();

        // Clears the check state of every drawer item, so nothing shows as selected after
        // returning to this screen.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }

        // Restarts the countdown on each return, for example after the video player or a check-in
        // screen closes.
        resetDisconnectTimer();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.nav_admin) {

            // When password validation is off, the admin screen opens without a prompt.
            if(!PreferenceHelper.getAdminPasswordValidation())
                OpenAdminMain();
            else
                CheckAdminAccess();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        item.setChecked(false);

        return true;
    }

    private void CheckAdminAccess() {

        // Not cancelable, so only the two buttons close it; the button and field lookups come
        // after show() because the layout is inflated when the dialog is shown.
        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.title_admin_access)
                .setView(R.layout.login_dialog)
                .setCancelable(false)
                .create();

        dialog.show();

        EditText txtPass = dialog.findViewById(R.id.txtPass);

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnOpen = dialog.findViewById(R.id.btnOk);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredPassword = txtPass.getText().toString().trim();
                String password = PreferenceHelper.getAdminPassword();

                // The entered text is trimmed but the stored password is compared exactly. A wrong
                // entry shows a snackbar and closes the dialog, so the user must reopen it from
                // the drawer.
                if (password.equals(enteredPassword)) {

                    dialog.dismiss();
                    OpenAdminMain();
                } else {

                    Snackbar
                            .make(findViewById(R.id.fullscreen_content), getString(R.string.label_invalid_access), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    private void OpenAdminMain(){

        Intent intent = new Intent(getBaseContext(), MainAdminActivity.class);
        // Launched through the result launcher, so the admin screen's close flag or OK result
        // reaches the callback above.
        StartAdminRequestIntent.launch(intent);
    }

    private void GetInactivityValues () {

        inactivityVideoEnabled = PreferenceHelper.getInactivityVideoEnabled();
        inactivityTimeout = PreferenceHelper.getInactivityVideoTimeout();
        inactivityVideoPath = PreferenceHelper.getInactivityVideo();

        // An empty path forces the feature off; for example, enabled true with a path of ""
        // becomes false, and the timer callback then does nothing.
        if(inactivityVideoPath.length() == 0) inactivityVideoEnabled = false;
    }
}
