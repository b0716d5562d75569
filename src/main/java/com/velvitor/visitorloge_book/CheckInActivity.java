/*
 * Runs a visitor check-in form. onCreate looks for a front camera, SetFormLayout shows only the
 * fields the settings require, and the register button runs VisitorDataValid, builds a Visit and
 * saves it with CheckInAsync. The visitor photo comes from an in-activity preview with a
 * five-second countdown or, like the vehicle photo, from an external camera app read back through
 * an ActivityResultLauncher. mCamera, mPreviewRunning, picInProgress and countDownTimer are shared
 * by the preview path and onPause, which tears that path down. Each photo view's tag is empty for
 * a placeholder and "NEW" after capture. After a save the activity finishes with RESULT_OK, or
 * RESULT_CANCELED on high temperature.
 */
package com.velvitor.visitorloge_book;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.velvitor.visitorloge_book.Asyncs.CheckInAsync;
import com.velvitor.visitorloge_book.Asyncs.OnCheckInAsyncListener;
import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;
import com.velvitor.visitorloge_book.Util.SystemUtils;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * Implements SurfaceHolder.Callback so that surfaceCreated can open the camera once the preview
 * surface exists; the other two callbacks do nothing.
 */
public class CheckInActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    //==============================================================================================
    //  Variables
    //==============================================================================================
    private boolean mPreviewRunning = false;         // Camera preview flag
    /**
     * Null until surfaceCreated or SchedulePictureTake opens it, and null again after onPause
     * releases it; SchedulePictureTake and mPictureCallback call methods on it directly.
     */
    private Camera mCamera;                          // Camera object
    /**
     * Pending capture countdown; set to null once TakePicture fires, so onPause only cancels a
     * timer that has not yet finished.
     */
    private CountDownTimer countDownTimer;           // Timer for taking picture
    /**
     * Index of the first front-facing camera, or -1 when none was found, permission was missing or
     * the visitor picture is not required; -1 keeps the countdown path from starting.
     */
    private int cameraId = -1;                       // Camera id
    /**
     * Set only once, in onCreate; onResume reads it to choose between warning the user and
     * attaching the surface callback.
     */
    private Boolean cameraPermissionsGranted = false;// Camera permissions granted flag
    /**
     * Guards the countdown path against a second tap until mPictureCallback or onPause clears it.
     */
    private Boolean picInProgress = false;           // Picture is being taking
    /**
     * Used both as the requested preview size and as the size the captured JPEG is scaled to, so
     * the two stay 640 by 480 together.
     */
    private Integer picWidth = 640;                  // Picture width
    private Integer picHeight = 480;                 // Picture height
    /**
     * True when the device language is Spanish; picks which placeholder drawables the two picture
     * views show.
     */
    private Boolean isSpanish = true;                // Selected language
    /**
     * Opened in onResume and closed in onPause, tying its use to the foreground part of the
     * lifecycle.
     */
    private DBManager dbManager;

    //==============================================================================================
    //  UIComponents
    //==============================================================================================
    private android.view.SurfaceView surfaceView;
    /**
     * Obtained in onResume when camera permission exists; SchedulePictureTake hands it to the
     * camera as the preview display and onPause detaches this activity from it.
     */
    private android.view.SurfaceHolder sHolder;

    /**
     * Label, container and input views for each form field; SetFormLayout hides or shows each
     * container and fills its label from the configured title.
     */
    private TextView lblVisitorPicture;
    private TextView lblVisitorLastname;
    private TextView lblVisitorName;
    private TextView lblVisitorTemp;
    private TextView lblEmail;
    private TextView lblPhone;
    private TextView lblCompany;
    private TextView lblPersonVisited;
    private TextView lblFloor;
    private TextView lblDepartment;
    private TextView lblReasonForVisit;
    private TextView lblVehicleTag;
    private TextView lblVehiclePic;
    private TextView lblComments;
    private TextView lblBadgeNumber;

    /**
     * Shows the seconds remaining in the capture countdown.
     */
    private TextView lblTimePicLeft;

    private LinearLayout layout_VisitorPicture;
    private LinearLayout layout_VisitorLastname;
    private LinearLayout layout_VisitorName;
    private LinearLayout layout_VisitorTemp;
    private LinearLayout layout_eMail;
    private LinearLayout layout_Phone;
    private LinearLayout layout_Company;
    private LinearLayout layout_PersonVisited;
    private LinearLayout layout_Floor;
    private LinearLayout layout_Department;
    private LinearLayout layout_ReasonForVisit;
    private LinearLayout layout_VehicleTag;
    private LinearLayout layout_VehiclePic;
    private LinearLayout layout_Comments;
    private LinearLayout layout_BadgeNumber;

    /**
     * Overlay shown while the countdown and capture run, hidden again by mPictureCallback or
     * onPause.
     */
    private LinearLayout layout_pic_in_progress;

    private EditText txtVisitorLastname;
    private EditText txtVisitorName;
    /**
     * Visitor photo view; its tag is the empty string for the placeholder and "NEW" after a
     * capture, which VisitorDataValid checks.
     */
    private ImageView picVisitor;
    private EditText txtVisitorTemp;
    private EditText txteMail;
    private EditText txtPhone;
    private EditText txtCompany;
    private EditText txtPersonVisited;
    private EditText txtFloor;
    private EditText txtDepartment;
    private EditText txtReasonForVisit;
    private EditText txtVehicleTag;
    /**
     * Vehicle photo view, tagged the same way as picVisitor.
     */
    private ImageView picVehicle;
    private EditText txtComments;
    private EditText txtBadgeNumber;

    //==============================================================================================
    //  Event on create
    //==============================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Wires views and listeners, resolves the camera and sets placeholders; the form layout is
        // applied last, once every view reference is assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in);

        // Sets the toolbar and displays the arrow back
        ActionBar actionbar = getSupportActionBar();
        // Null when the theme provides no action bar, in which case the back arrow is simply not
        // shown.
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        Locale defLocale = Locale.getDefault();
        Locale spLocale = new Locale("es");

        // Only the language code is compared, so any Spanish locale such as es-MX or es-ES counts
        // as Spanish and every other language uses the English drawables.
        if(defLocale.getLanguage().equals(spLocale.getLanguage())) {
            isSpanish = true;
        }
        else {
            isSpanish = false;
        }

        // Keyboard doesn't appear overlapping the text views
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // DataBase
        dbManager = new DBManager(this);

        // Labels
        layout_VisitorLastname = (LinearLayout) findViewById(R.id.layout_VisitorLastname);
        lblVisitorLastname = (TextView) findViewById(R.id.lblVisitorLastname);
        txtVisitorLastname = (EditText) findViewById(R.id.txtVisitorLastname);

        layout_VisitorName = (LinearLayout) findViewById(R.id.layout_VisitorName);
        lblVisitorName = (TextView) findViewById(R.id.lblVisitorName);
        txtVisitorName = (EditText) findViewById(R.id.txtVisitorName);

        layout_VisitorPicture = (LinearLayout) findViewById(R.id.layout_VisitorPicture);
        lblVisitorPicture = (TextView) findViewById(R.id.lblVisitorPicture);
        picVisitor = (ImageView) findViewById(R.id.picVisitor);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        layout_pic_in_progress = (LinearLayout) findViewById(R.id.layout_pic_in_progress);
        lblTimePicLeft = (TextView) findViewById(R.id.lblTimePicLeft);

        layout_VisitorTemp = (LinearLayout) findViewById(R.id.layout_VisitorTemp);
        lblVisitorTemp = (TextView) findViewById(R.id.lblVisitorTemp);
        txtVisitorTemp = (EditText) findViewById(R.id.txtVisitorTemp);

        layout_eMail = (LinearLayout) findViewById(R.id.layout_eMail);
        lblEmail = (TextView) findViewById(R.id.lblEmail);
        txteMail = (EditText) findViewById(R.id.txteMail);

        layout_Phone = (LinearLayout) findViewById(R.id.layout_Phone);
        lblPhone = (TextView) findViewById(R.id.lblPhone);
        txtPhone = (EditText) findViewById(R.id.txtPhone);

        layout_Company = (LinearLayout) findViewById(R.id.layout_Company);
        lblCompany = (TextView) findViewById(R.id.lblCompany);
        txtCompany = (EditText) findViewById(R.id.txtCompany);

        layout_PersonVisited = (LinearLayout) findViewById(R.id.layout_PersonVisited);
        lblPersonVisited = (TextView) findViewById(R.id.lblPersonVisited);
        txtPersonVisited = (EditText) findViewById(R.id.txtPersonVisited);

        layout_Floor = (LinearLayout) findViewById(R.id.layout_Floor);
        lblFloor = (TextView) findViewById(R.id.lblFloor);
        txtFloor = (EditText) findViewById(R.id.txtFloor);

        layout_Department = (LinearLayout) findViewById(R.id.layout_Department);
        lblDepartment = (TextView) findViewById(R.id.lblDepartment);
        txtDepartment = (EditText) findViewById(R.id.txtDepartment);

        layout_ReasonForVisit = (LinearLayout) findViewById(R.id.layout_ReasonForVisit);
        lblReasonForVisit = (TextView) findViewById(R.id.lblReasonForVisit);
        txtReasonForVisit = (EditText) findViewById(R.id.txtReasonForVisit);

        layout_VehicleTag = (LinearLayout) findViewById(R.id.layout_VehicleTag);
        lblVehicleTag = (TextView) findViewById(R.id.lblVehicleTag);
        txtVehicleTag = (EditText) findViewById(R.id.txtVehicleTag);

        layout_VehiclePic = (LinearLayout) findViewById(R.id.layout_VehiclePic);
        lblVehiclePic = (TextView) findViewById(R.id.lblVehiclePic);
        picVehicle = (ImageView) findViewById(R.id.picVehicle);

        layout_Comments = (LinearLayout) findViewById(R.id.layout_Comments);
        lblComments = (TextView) findViewById(R.id.lblComments);
        txtComments = (EditText) findViewById(R.id.txtComments);

        layout_BadgeNumber = (LinearLayout) findViewById(R.id.layout_BadgeNumber);
        lblBadgeNumber = (TextView) findViewById(R.id.lblBadgeNumber);
        txtBadgeNumber = (EditText) findViewById(R.id.txtBadgeNumber);

        // The register button is only needed for its listener, so it is kept as a local rather
        // than a field.
        Button btnRegister = (Button) findViewById(R.id.btnRegister);

        // Events
        picVisitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a countdown or capture is under way, so a second timer cannot
                // start over the first.
                if (picInProgress)
                    return;

                // A setting of 0 uses the in-activity countdown capture; any other value hands off
                // to an external camera app.
                if(PreferenceHelper.getVisitorPictureCamera() == 0) {                   // Front Camera
                    // With no front camera found (cameraId -1) the tap does nothing and
                    // picInProgress stays false.
                    if(cameraId >= 0) {
                        // Set before scheduling so that taps during the countdown are rejected.
                        picInProgress = true;
                        SystemUtils.hideSoftKeyboard(CheckInActivity.this, v);

                        SchedulePictureTake();
                    }
                }
                else {
                    SystemUtils.hideSoftKeyboard(CheckInActivity.this, v);
                    // The external-app path leaves picInProgress untouched; its result comes back
                    // through StartFaceCaptureIntent.
                    TakeVisitorPicture();
                }
            }
        });

        picVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.hideSoftKeyboard(CheckInActivity.this, v);

                // Vehicle photos always go through the external camera app, whatever the visitor
                // camera setting is.
                TakeVehiclePicture( );
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.hideSoftKeyboard(CheckInActivity.this, v);

                // Nothing is saved unless every enabled field passes VisitorDataValid.
                ValidateAndSaveVisitorRegistry();
            }
        });

        // Camera permission and the front camera are looked up only when the visitor picture is
        // required; otherwise cameraPermissionsGranted stays false and cameraId stays -1.
        if(PreferenceHelper.getVisitorPictureRequired()) {
            // Camera Permissions
            int hasCameraPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasCameraPermissions == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionsGranted = true;

                // Looks for the front camera
                int numberOfCameras = Camera.getNumberOfCameras();
                // Stops at the first front-facing camera; if camera 0 faces back and camera 1
                // faces front, cameraId becomes 1.
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);

                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraId = i;
                        break;
                    }
                }
            }
        }

        // Visual components state
        layout_pic_in_progress.setVisibility(View.GONE);
        // Starts with no capture in progress and the overlay hidden.
        picInProgress = false;

        // The placeholder drawables are chosen per language here and chosen the same way again by
        // SchedulePictureTake before each new capture.
        if(isSpanish) {
            picVisitor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.im_uknown_person_sp));
            picVehicle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.im_vehicle_pic_sp));
        }
        else {
            picVisitor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.im_uknown_person_en));
            picVehicle.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.im_vehicle_pic_en));
        }

        // Empty tags mark both photos as not yet taken, which VisitorDataValid treats as missing.
        picVisitor.setTag("");
        picVehicle.setTag("");

        // Applied after all view lookups because it writes to the labels, hints and containers
        // assigned above.
        SetFormLayout();
    }

    //==============================================================================================
    //  Sets the form layout according to the options selected in Settings
    //==============================================================================================
    private void SetFormLayout() {
        // Each getXRequired flag both shows the field here and makes it mandatory in
        // VisitorDataValid; a hidden field keeps its text, which is still copied into the Visit.
        // Labels are formatted through label_field_title with the configured title, and text
        // fields also get that title as their hint.
        if (PreferenceHelper.getVisitorLastnameRequired()) {
            layout_VisitorLastname.setVisibility(View.VISIBLE);

            lblVisitorLastname.setText(getString(R.string.label_field_title,
                                                                PreferenceHelper.getVisitorLastnameTitle()));
            txtVisitorLastname.setHint(PreferenceHelper.getVisitorLastnameTitle());
        }
        else {
            layout_VisitorLastname.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getVisitorNameRequired()) {
            layout_VisitorName.setVisibility(View.VISIBLE);

            lblVisitorName.setText(getString(R.string.label_field_title,
                                                            PreferenceHelper.getVisitorNameTitle()));
            txtVisitorName.setHint(PreferenceHelper.getVisitorNameTitle());
        }
        else {
            layout_VisitorName.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getVisitorPictureRequired()) {
            // Picture fields show an image instead of a text input, so only the label is set.
            layout_VisitorPicture.setVisibility(View.VISIBLE);

            lblVisitorPicture.setText(getString(R.string.label_field_title,
                                                                PreferenceHelper.getVisitorPictureTitle()));
        }
        else {
            layout_VisitorPicture.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getVisitorTempRequired()) {
            layout_VisitorTemp.setVisibility(View.VISIBLE);

            lblVisitorTemp.setText(getString(R.string.label_field_title,
                                                                PreferenceHelper.getVisitorTempTitle()));
            txtVisitorTemp.setHint(PreferenceHelper.getVisitorTempTitle());
        }
        else {
            layout_VisitorTemp.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getVisitorEmailRequired()) {
            layout_eMail.setVisibility(View.VISIBLE);

            lblEmail.setText(getString(R.string.label_field_title,
                                                            PreferenceHelper.getVisitorEmailTitle()));
            txteMail.setHint(PreferenceHelper.getVisitorEmailTitle());
        }
        else {
            layout_eMail.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getVisitorPhoneRequired()) {
            layout_Phone.setVisibility(View.VISIBLE);

            lblPhone.setText(getString(R.string.label_field_title,
                                                            PreferenceHelper.getVisitorPhoneTitle()));
            txtPhone.setHint(PreferenceHelper.getVisitorPhoneTitle());
        }
        else {
            layout_Phone.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getVisitorCompanyRequired()) {
            layout_Company.setVisibility(View.VISIBLE);

            lblCompany.setText(getString(R.string.label_field_title,
                                                                PreferenceHelper.getVisitorCompanyTitle()));
            txtCompany.setHint(PreferenceHelper.getVisitorCompanyTitle());
        }
        else {
            layout_Company.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getPersonVisitedRequired()) {
            layout_PersonVisited.setVisibility(View.VISIBLE);

            lblPersonVisited.setText(getString(R.string.label_field_title,
                                                                    PreferenceHelper.getPersonVisitedTitle()));
            txtPersonVisited.setHint(PreferenceHelper.getPersonVisitedTitle());
        }
        else {
            layout_PersonVisited.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getFloorRequired()) {
            layout_Floor.setVisibility(View.VISIBLE);

            lblFloor.setText(getString(R.string.label_field_title,
                                                        PreferenceHelper.getFloorTitle()));
            txtFloor.setHint(PreferenceHelper.getFloorTitle());
        }
        else {
            layout_Floor.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getDepartmentRequired()) {
            layout_Department.setVisibility(View.VISIBLE);

            lblDepartment.setText(getString(R.string.label_field_title,
                                                                PreferenceHelper.getDepartmentTitle()));
            txtDepartment.setHint(PreferenceHelper.getDepartmentTitle());
        }
        else {
            layout_Department.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getReasonForVisitRequired()) {
            layout_ReasonForVisit.setVisibility(View.VISIBLE);

            lblReasonForVisit.setText(getString(R.string.label_field_title,
                                                                    PreferenceHelper.getReasonForVisitTitle()));
            txtReasonForVisit.setHint(PreferenceHelper.getReasonForVisitTitle());
        }
        else {
            layout_ReasonForVisit.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getVehicleTagRequired()) {
            layout_VehicleTag.setVisibility(View.VISIBLE);

            lblVehicleTag.setText(getString(R.string.label_field_title,
                                                                PreferenceHelper.getVehicleTagTitle()));
            txtVehicleTag.setHint(PreferenceHelper.getVehicleTagTitle());
        }
        else {
            layout_VehicleTag.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getVehiclePictureRequired()) {
            // As with the visitor picture, the vehicle picture has no hint to set, only its label.
            layout_VehiclePic.setVisibility(View.VISIBLE);

            lblVehiclePic.setText(getString(R.string.label_field_title,
                                                                PreferenceHelper.getVehiclePictureTitle()));
        }
        else {
            layout_VehiclePic.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getBadgeNumberRequired()) {
            layout_BadgeNumber.setVisibility(View.VISIBLE);

            lblBadgeNumber.setText(getString(R.string.label_field_title,
                                                                PreferenceHelper.getBadgeNumberTitle()));
            txtBadgeNumber.setHint(PreferenceHelper.getBadgeNumberTitle());
        }
        else {
            layout_BadgeNumber.setVisibility(View.GONE);
        }

        if (PreferenceHelper.getCommentsRequired()) {
            layout_Comments.setVisibility(View.VISIBLE);

            lblComments.setText(getString(R.string.label_field_title,
                                                                PreferenceHelper.getCommentsTitle()));
            txtComments.setHint(PreferenceHelper.getCommentsTitle());
        }
        else {
            layout_Comments.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only defers to the superclass; the photo tags, camera fields and picInProgress are not
        // restored here.
        super.onRestoreInstanceState(savedInstanceState);
    }

    //==============================================================================================
    //  Full release of resources on pause
    //==============================================================================================
    @Override
    protected void onPause() {
        // Cancels active timer if activity loses focus
        if(countDownTimer != null)
            countDownTimer.cancel();

        // Graphic components state
        if(picInProgress) {
            // Clears the capture flag and overlay so the user can start again after returning; the
            // countdown was cancelled just above, so TakePicture will not run.
            picInProgress = false;
            layout_pic_in_progress.setVisibility(View.GONE);
        }

        // Camera & stops preview
        if(mPreviewRunning) {
            // mPreviewRunning becomes true only after startPreview on an opened camera, and
            // mCamera is cleared only further down, so mCamera is non-null here.
            mCamera.stopPreview();
            mPreviewRunning = false;
        }

        // mCamera is null when the surface was never created. Once released, it is dropped, so that
        // the next picture opens the camera again.
        if(PreferenceHelper.getVisitorPictureRequired()) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }

            // Detaches the callback added in onResume, so surfaceCreated no longer opens the
            // camera while the activity is paused.
            if (sHolder != null)
                sHolder.removeCallback(this);
        }

        // Closed before super.onPause, matching the open at the end of onResume.
        dbManager.close();

        super.onPause();
    }

    //==============================================================================================
    //  Executes when user returns to activity
    //==============================================================================================
    @Override
    protected void onResume() {
        super.onResume();

        // Without camera permission both photo buttons are disabled, including the vehicle one
        // even though it uses an external app. The holder callback is added only when permission
        // exists, so surfaceCreated opens the camera (or a picture does, when the surface outlived
        // a pause).
        if(PreferenceHelper.getVisitorPictureRequired()) {
            // cameraPermissionsGranted is only set in onCreate, so this alert is shown on every
            // resume while it is false.
            if(!cameraPermissionsGranted) {
                AppUtils.ShowSimpleAlert(this, getString(R.string.title_missing_permissions),
                        getString(R.string.label_no_camera_permissions), getString(R.string.label_button_ok));

                picVisitor.setEnabled(false);
                picVehicle.setEnabled(false);
            }
            else {
                //----- Creates surface holder for manipulating Camera
                sHolder = surfaceView.getHolder();
                sHolder.addCallback(this);
                // SURFACE_TYPE_PUSH_BUFFERS is the surface type the Camera preview needed on older
                // platform versions; newer versions ignore it and pick the type automatically.
                sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }

        // Reopened on every resume because onPause closed it.
        dbManager.open();
    }

    //==============================================================================================
    //  Implementation of SurfaceHolder.Callback
    //==============================================================================================
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened here rather than in onCreate so that it follows the surface
        // lifecycle and is reopened after each resume, unless a picture has opened it already.
        if(cameraId >= 0 && mCamera == null) {
            // With cameraId -1 nothing is opened; the countdown path checks cameraId before it
            // ever uses the camera.
            mCamera = Camera.open(cameraId);        // Camera
        }
    }

    /**
     * Nothing to do on size changes; the preview size is fixed in SchedulePictureTake.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The camera is stopped and released in onPause rather than here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    //==============================================================================================
    //  Timer & state preparation for taking picture
    //==============================================================================================
    private void SchedulePictureTake() {
        // Resets the visitor photo to the placeholder and empty tag first, so a capture that fails
        // or is interrupted leaves the picture marked as missing.
        if(isSpanish) {
            picVisitor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.im_uknown_person_sp));
        }
        else {
            picVisitor.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.im_uknown_person_en));
        }

        picVisitor.setTag("");

        // A surface that outlived a pause is not created again, so the camera released in onPause
        // is opened here.
        if(mCamera == null)
            mCamera = Camera.open(cameraId);

        // If preview is running stops it
        if(mPreviewRunning)
            mCamera.stopPreview();

        // Sets preview size & screen orientation
        Camera.Parameters parameters = mCamera.getParameters();
        // The preview uses the same 640 by 480 as the stored picture.
        parameters.setPreviewSize(picWidth, picHeight);
        // Adds a raw "orientation" entry to the parameter set alongside the typed settings.
        parameters.set("orientation", "portrait");

        // Toggles the flash mode when the camera id is 0 and has a flash (a camera without one has
        // no flash mode)
        if(cameraId == 0 && parameters.getFlashMode() != null) {
            if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }

        // None of the changes above reach the camera until this single setParameters call.
        mCamera.setParameters(parameters);

        //----- Set the surface for the camera to show the video preview on the screen
        try {
            // A failure here is only logged; startPreview still runs below.
            mCamera.setPreviewDisplay(sHolder);              // Sets spot that presents preview
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCamera.startPreview();
        // Recorded so that onPause and the next SchedulePictureTake know to call stopPreview.
        mPreviewRunning = true;

        // Shows 5 immediately so the label matches the 5000 ms timer before the first tick
        // arrives.
        lblTimePicLeft.setText(getString(R.string.label_pic_time_left, 5));
        layout_pic_in_progress.setVisibility(View.VISIBLE);

        //----- Counter down timer (the Integer 5 indicates the time that we have to wait in order to take the picture)
        countDownTimer = new CountDownTimer(5000, 1000) {
            // 5000 ms in total with a tick every 1000 ms; onFinish triggers the capture.
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast binds before the division, so this is integer division of the truncated
                // milliseconds; for example 3998 ms left gives 3.
                Integer secondsLeft = (int) millisUntilFinished/1000;

                lblTimePicLeft.setText(getString(R.string.label_pic_time_left, secondsLeft));
            }

            @Override
            public void onFinish() {
                // Runs only if onPause has not cancelled the timer first.
                TakePicture();
            }
        }.start();
    }

    //==============================================================================================
    //  Takes picture from preview and saves it to visitor picture image view
    //==============================================================================================
    private void TakePicture() {
        // onFinish receives no final tick, so the label is set to 0 here just before the shutter.
        lblTimePicLeft.setText(getString(R.string.label_pic_time_left, 0));

        // Captures picture (calls select mPictureCallback method with the JPEG)
        mCamera.takePicture(null, null, mPictureCallback);

        // Dropped once fired, so onPause has nothing left to cancel.
        countDownTimer = null;
    }

    //==============================================================================================
    //  Callback for taking picture
    //==============================================================================================
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        // Runs when takePicture delivers the JPEG; it works on the mCamera field rather than the
        // camera argument.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // With no JPEG data the photo stays as the placeholder with an empty tag, but the
            // progress state is still cleared below.
            if(data != null) {

                // Stops preview
                mCamera.stopPreview();
                // Stopped after capture so that the next SchedulePictureTake starts the preview
                // afresh.
                mPreviewRunning = false;

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // decodeByteArray returns null when the data cannot be decoded;
                    // createScaledBitmap then throws, and the catch below logs it and leaves the
                    // placeholder.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    // Scales to 640 by 480 without filtering, whatever resolution the camera
                    // delivered.
                    bitmap = Bitmap.createScaledBitmap(bitmap, picWidth, picHeight, false);

                    // After the scaling above these are 640 and 480.
                    int pWidth = bitmap.getWidth();
                    int pHeight = bitmap.getHeight();

                    int newWidth = picWidth;
                    int newHeight = picHeight;

                    // Calculate the scale
                    float scaleWidth = ((float) newWidth) / pWidth;
                    // Both scales therefore come out as 1.0 (640/640 and 480/480), so the matrix
                    // effectively only rotates.
                    float scaleHeight = ((float) newHeight) / pHeight;

                    // Create matrix for manipulation
                    Matrix matrix = new Matrix();

                    // Resize the bitmap
                    matrix.postScale(scaleWidth, scaleHeight);

                    // Adjust orientation
                    WindowManager windowService = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                    // The current display rotation decides which way the quarter turn goes.
                    int windowRotation = windowService.getDefaultDisplay().getRotation();

                    // Display rotation 0 turns the image by -90 degrees; any other rotation turns
                    // it by +90.
                    if (windowRotation == Surface.ROTATION_0)
                        matrix.postRotate(-90);
                    else
                        matrix.postRotate(90);

                    // With a quarter-turn matrix the result is 480 wide and 640 tall; the final
                    // true argument filters the transformed pixels.
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, pWidth, pHeight, matrix, true);

                    picVisitor.setImageBitmap(rotatedBitmap);
                    // Marks the photo as taken for VisitorDataValid.
                    picVisitor.setTag("NEW");
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Cleared whether or not decoding succeeded, so the user can tap again to retry.
            picInProgress = false;
            layout_pic_in_progress.setVisibility(View.GONE);
        }
    };

    //==============================================================================================
    //  New activity to take picture
    //==============================================================================================
    private void TakeVisitorPicture() {
        // Asks an external camera app to write a JPEG to picVisitor.jpg at the external storage
        // root; the result arrives in StartFaceCaptureIntent.
        try {
            //----- Creating Intent to get the picture, stored to external storage
            Intent takeVisitorPictureIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                takeVisitorPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                takeVisitorPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            // The same fixed path is passed on every call, and StartFaceCaptureIntent reads the
            // picture back by that file name.
            File myFile = new File(Environment.getExternalStorageDirectory() + File.separator + "picVisitor.jpg");

            // Before Android N a plain file URI is passed; from N on, file URIs cannot be handed
            // to other apps, so a FileProvider content URI is used instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                takeVisitorPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myFile));
            else {
                // The authority is the package name plus ".fileprovider" and must match a declared
                // FileProvider covering this path; getUriForFile throws otherwise, and the catch
                // shows the message as a toast.
                Uri imageUri = FileProvider.getUriForFile(CheckInActivity.this.getApplicationContext(),
                                                          CheckInActivity.this.getPackageName() + ".fileprovider", myFile);
                takeVisitorPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }

            // When no app can handle the capture intent, nothing happens and the photo stays as it
            // was.
            if (takeVisitorPictureIntent.resolveActivity(this.getPackageManager()) != null) {
                StartFaceCaptureIntent.launch(takeVisitorPictureIntent);
            }
        }
        catch(Exception ex) {
            // Any exception raised while building or launching the intent surfaces only as a short
            // toast.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //==============================================================================================
    //  Gets image from Intent "StartFaceCaptureIntent" (Camera Picture) and stores it
    //==============================================================================================
    private ActivityResultLauncher<Intent> StartFaceCaptureIntent = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // The launcher is created by a field initializer, before onCreate, because the
                // Activity Result API requires registration before the activity is started.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Any result other than RESULT_OK, such as a cancelled capture, leaves the
                    // placeholder and empty tag in place.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Reads back the file that TakeVisitorPicture asked the camera app to
                        // write.
                        Bitmap bitmap = AppUtils.getVisitorPicFromFile(CheckInActivity.this, "picVisitor.jpg");

                        // A null bitmap leaves the photo unchanged and still marked missing.
                        if(bitmap != null) {
                            picVisitor.setImageBitmap(bitmap);
                            // Marks the visitor photo as taken, the same marker the in-activity
                            // capture sets.
                            picVisitor.setTag("NEW");
                            picVisitor.requestFocus();
                        }
                    }
                }
            });

    //==============================================================================================
    //  New activity to take a picture of visitor's vehicle
    //==============================================================================================
    private void TakeVehiclePicture() {
        // Same flow as TakeVisitorPicture, but writes picVehicle.jpg and returns through
        // StartVehicleCaptureIntent.
        try {
            //----- Creating Intent to get the picture, stored to external storage
            Intent takeVehiclePictureIntent;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                takeVehiclePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                takeVehiclePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            File myFile = new File(Environment.getExternalStorageDirectory() + File.separator + "picVehicle.jpg");

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                takeVehiclePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myFile));
            else {
                Uri imageUri = FileProvider.getUriForFile(CheckInActivity.this.getApplicationContext(),
                                                          CheckInActivity.this.getPackageName() + ".fileprovider", myFile);
                takeVehiclePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }

            if (takeVehiclePictureIntent.resolveActivity(this.getPackageManager()) != null) {
                StartVehicleCaptureIntent.launch(takeVehiclePictureIntent);
            }
        }
        catch(Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //==============================================================================================
    //  Gets image from Intent "StartVehicleCaptureIntent" (Camera Picture) and stores it
    //==============================================================================================
    private ActivityResultLauncher<Intent> StartVehicleCaptureIntent = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Results other than RESULT_OK keep the previous vehicle photo and its tag.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Read with AppUtils.getPicFromFile, while the visitor photo is read with
                        // getVisitorPicFromFile.
                        Bitmap bitmap = AppUtils.getPicFromFile(CheckInActivity.this, "picVehicle.jpg");

                        if(bitmap != null) {
                            picVehicle.setImageBitmap(bitmap);
                            // Marks the vehicle photo as taken for VisitorDataValid.
                            picVehicle.setTag("NEW");
                            picVehicle.requestFocus();
                        }
                    }
                }
            });

    //==============================================================================================
    //  Validates data entered by user.
    //  If OK, tries to write visitor's data to visit log.
    //  If writing fails, it displays error message, else displays THANKS dialog
    //==============================================================================================
    private void ValidateAndSaveVisitorRegistry() {
        // Returns at the first failing field; VisitorDataValid has already shown the error and
        // moved focus.
        if (!VisitorDataValid())
            return;

        // Checks that VISIT temp is not above maximum threshold
        boolean highTemp = false;
        // The high-temperature check runs only when the temperature field is required and the
        // setting enables it.
        if(PreferenceHelper.getVisitorTempRequired() && PreferenceHelper.getHighTempValidation()) {
            // VisitorDataValid has already parsed this same trimmed text, since both checks depend
            // on getVisitorTempRequired, so the parse succeeds here.
            float visitorTemp = Float.parseFloat(txtVisitorTemp.getText().toString().trim());

            // The comparison is strict: with a maximum of 38.0, an entry of 38.0 stays normal and
            // 38.1 sets highTemp.
            if(visitorTemp > PreferenceHelper.getMaxHighTempAllowed())
                highTemp = true;
        }

        // Creates VISIT
        Visit visit = new Visit();
        // The visit starts with ID 0 and an out-date equal to its in-date.
        visit.setVisitID(0);
        visit.setDateIn(new Date());
        visit.setDateOut(visit.getDateIn());

        // Status 0 when the temperature is not high, 2 otherwise; onSuccess below branches on the
        // status that comes back.
        if(!highTemp)
            visit.setStatus(0);
        else
            visit.setStatus(2);
        // Every text field is copied and trimmed whether or not it is shown, so hidden fields
        // contribute whatever text they hold.
        visit.setVisitorLastname(txtVisitorLastname.getText().toString().trim());
        visit.setVisitorName(txtVisitorName.getText().toString().trim());
        // VisitorDataValid has ensured the tag is set, which happens only after a captured bitmap
        // was placed in the view, so the drawable is cast to BitmapDrawable to read it.
        if (PreferenceHelper.getVisitorPictureRequired())
            visit.setVisitorPicture(((BitmapDrawable) picVisitor.getDrawable()).getBitmap());
        else
            visit.setVisitorPicture(null);

        visit.setVisitorTemp(txtVisitorTemp.getText().toString().trim());
        visit.setVisitorEmail(txteMail.getText().toString().trim());
        visit.setVisitorPhone(txtPhone.getText().toString().trim());
        visit.setVisitorCompany(txtCompany.getText().toString().trim());
        visit.setPersonVisited(txtPersonVisited.getText().toString().trim());
        visit.setFloor(txtFloor.getText().toString().trim());
        visit.setDepartment(txtDepartment.getText().toString().trim());
        visit.setReasonForVisit(txtReasonForVisit.getText().toString().trim());
        visit.setVehicletag(txtVehicleTag.getText().toString().trim());
        // When the vehicle picture is required its bitmap is read the same way; otherwise null is
        // stored.
        if (PreferenceHelper.getVehiclePictureRequired())
            visit.setVehiclePicture(((BitmapDrawable) picVehicle.getDrawable()).getBitmap());
        else
            visit.setVehiclePicture(null);

        // Badge number and comments are copied last, trimmed like the other text fields.
        visit.setBadgeNumber(txtBadgeNumber.getText().toString().trim());
        visit.setComments(txtComments.getText().toString().trim());

        // Tries to save
        CheckInAsync checkinAsync = new CheckInAsync(this, visit, new OnCheckInAsyncListener() {
            // onSuccess receives the saved Visit and shows the thanks dialog for status 0 or the
            // high-temperature dialog otherwise; both dialogs end by finishing the activity.
            @Override
            public void onSuccess(Visit visitData) {
                if(visitData.getStatus() == 0)
                    ShowThanksDialog();
                else
                    ShowHighTempDialog();
            }

            @Override
            public void onFailure(String message) {
                // On failure the form stays open with its data, so the user can try the register
                // button again.
                AppUtils.ShowSimpleAlert(CheckInActivity.this, getString(R.string.label_saving_error),
                                                message, getString(R.string.label_button_ok));
            }
        });
        // Starts the save; the outcome reaches this activity only through the listener above.
        checkinAsync.execute();
    }

    //==============================================================================================
    //  Validates if user selected data is valid
    //==============================================================================================
    private Boolean VisitorDataValid() {
        // VISITOR's last name
        if (PreferenceHelper.getVisitorLastnameRequired() && txtVisitorLastname.getText().toString().trim().length() == 0) {
            // Fields are checked in form order, and the first failure returns false after setting
            // an inline error and focusing that field.
            txtVisitorLastname.setError(getString(R.string.error_field_required,
                                                                    PreferenceHelper.getVisitorLastnameTitle()));
            txtVisitorLastname.requestFocus();
            return false;
        }

        // VISITOR's name
        if (PreferenceHelper.getVisitorNameRequired() && txtVisitorName.getText().toString().trim().length() == 0) {
            txtVisitorName.setError(getString(R.string.error_field_required,
                                                                PreferenceHelper.getVisitorNameTitle()));
            txtVisitorName.requestFocus();
            return false;
        }

        // VISITOR's picture taken
        if (PreferenceHelper.getVisitorPictureRequired() && picVisitor.getTag().toString().trim().length() == 0) {
            // An image view has no inline error, so a missing photo is reported in an alert; an
            // empty or whitespace-only tag means no capture yet.
            AppUtils.ShowSimpleAlert(this, getString(R.string.label_data_missing),
                                                     getString(R.string.error_field_required,
                                                     PreferenceHelper.getVisitorPictureTitle()), getString(R.string.label_button_ok));
            picVisitor.requestFocus();
            return false;
        }

        // VISITOR's temperature
        if (PreferenceHelper.getVisitorTempRequired()) {
            // An empty entry gets the required-field error; anything else goes on to the parse and
            // range checks.
            String tempStr = txtVisitorTemp.getText().toString().trim();
            if (tempStr.length() == 0) {
                txtVisitorTemp.setError(getString(R.string.error_field_required,
                                                                PreferenceHelper.getVisitorTempTitle()));
                txtVisitorTemp.requestFocus();
                return false;
            }
            else {
                // The message is filled by whichever check fails: the parse error or the range for
                // the chosen scale.
                String tempValidationErroMsg = "";
                Boolean isTempCorrect = false;

                try {
                    // Text that is not a float, such as "abc" or "36,6", throws and lands in the
                    // catch below with the invalid-value message.
                    float tempFlt = Float.parseFloat(tempStr);

                    // Celsius Scale?
                    if (PreferenceHelper.getTempScale() == 0) {
                        // Bounds are inclusive: 32.0 and 42.0 pass, 31.9 fails, and 36.6 is
                        // accepted.
                        if (tempFlt < 32.0f || tempFlt > 42.0f) {
                            tempValidationErroMsg = getString(R.string.label_form_vistor_temp_invalid_range,
                                    PreferenceHelper.getVisitorTempTitle(),  "32.0", "42.0");
                        } else {
                            isTempCorrect = true;
                        }
                    } else {        // Fahrenheit scale
                        // For the other scale the inclusive range is 89.0 to 108.0, so 98.6 passes
                        // and 88.9 fails.
                        if (tempFlt < 89.0f || tempFlt > 108.0f) {
                            tempValidationErroMsg = getString(R.string.label_form_vistor_temp_invalid_range,
                                    PreferenceHelper.getVisitorTempTitle(), "89.0", "108.0");
                        } else {
                            isTempCorrect = true;
                        }
                    }
                } catch (Exception ignored) {
                    tempValidationErroMsg = getString(R.string.label_form_vistor_temp_invalid,
                            PreferenceHelper.getVisitorTempTitle());
                }

                // Reached with isTempCorrect false after either an out-of-range value or a parse
                // failure.
                if (!isTempCorrect) {
                    txtVisitorTemp.setError(tempValidationErroMsg);
                    txtVisitorTemp.requestFocus();
                    return false;
                }
            }
        }

        // VISITOR's email validation
        if(PreferenceHelper.getVisitorEmailRequired()) {
            // A required email must be non-empty and pass AppUtils.isValidEmail; when the field is
            // not required it is not checked at all.
            String visitorEmail = txteMail.getText().toString().trim();
            if (visitorEmail.length() == 0) {
                txteMail.setError(getString(R.string.error_field_required,
                        PreferenceHelper.getVisitorEmailTitle()));
                txteMail.requestFocus();
                return false;
            } else {
                if (!AppUtils.isValidEmail(visitorEmail)) {
                    txteMail.setError(getString(R.string.label_email_invalid));
                    txteMail.requestFocus();
                    return false;
                }
            }
        }

        // VISITOR's phone number
        if (PreferenceHelper.getVisitorPhoneRequired() && txtPhone.getText().toString().trim().length() == 0) {
            // The remaining text fields only need non-empty trimmed text; their content is not
            // otherwise checked.
            txtPhone.setError(getString(R.string.error_field_required,
                                                            PreferenceHelper.getVisitorPhoneTitle()));
            txtPhone.requestFocus();
            return false;
        }

        // VISITOR's company
        if (PreferenceHelper.getVisitorCompanyRequired() && txtCompany.getText().toString().trim().length() == 0) {
            txtCompany.setError(getString(R.string.error_field_required,
                                                                    PreferenceHelper.getVisitorCompanyTitle()));
            txtCompany.requestFocus();
            return false;
        }

        // Person visited
        if (PreferenceHelper.getPersonVisitedRequired() && txtPersonVisited.getText().toString().trim().length() == 0) {
            txtPersonVisited.setError(getString(R.string.error_field_required,
                                                                        PreferenceHelper.getPersonVisitedTitle()));
            txtPersonVisited.requestFocus();
            return false;
        }

        // Floor
        if (PreferenceHelper.getFloorRequired() && txtFloor.getText().toString().trim().length() == 0) {
            txtFloor.setError(getString(R.string.error_field_required,
                                                            PreferenceHelper.getFloorTitle()));
            txtFloor.requestFocus();
            return false;
        }

        // Department
        if (PreferenceHelper.getDepartmentRequired() && txtDepartment.getText().toString().trim().length() == 0) {
            txtDepartment.setError(getString(R.string.error_field_required,
                                                                PreferenceHelper.getDepartmentTitle()));
            txtDepartment.requestFocus();
            return false;
        }

        // Reason for visit
        if (PreferenceHelper.getReasonForVisitRequired() && txtReasonForVisit.getText().toString().trim().length() == 0) {
            txtReasonForVisit.setError(getString(R.string.error_field_required,
                                                                        PreferenceHelper.getReasonForVisitTitle()));
            txtReasonForVisit.requestFocus();
            return false;
        }

        // Vehicle tag
        if (PreferenceHelper.getVehicleTagRequired() && txtVehicleTag.getText().toString().trim().length() == 0) {
            txtVehicleTag.setError(getString(R.string.error_field_required,
                                                                    PreferenceHelper.getVehicleTagTitle()));
            txtVehicleTag.requestFocus();
            return false;
        }

        // Vehicle picture taken
        if (PreferenceHelper.getVehiclePictureRequired() && picVehicle.getTag().toString().trim().length() == 0) {
            // A missing vehicle photo is also reported by alert, since an image view has no inline
            // error text.
            AppUtils.ShowSimpleAlert(this, getString(R.string.label_data_missing),
                          getString(R.string.error_field_required,
                                    PreferenceHelper.getVehiclePictureTitle()),
                                            getString(R.string.label_button_ok));
            picVehicle.requestFocus();
            return false;
        }

        // VISITOR's badge number
        if (PreferenceHelper.getBadgeNumberRequired() && txtBadgeNumber.getText().toString().trim().length() == 0) {
            txtBadgeNumber.setError(getString(R.string.error_field_required,
                                                                    PreferenceHelper.getBadgeNumberTitle()));
            txtBadgeNumber.requestFocus();
            return false;
        }

        // Every enabled check passed; fields whose Required flag is off were never examined.
        return true;
    }

    //==============================================================================================
    //  Dialog that displays "THANKS"
    //==============================================================================================
    public void ShowThanksDialog()
    {
        // Shows a title-less dialog and, 2000 ms later, dismisses it and finishes with RESULT_OK,
        // with no tap needed from the user.
        final Dialog dialog = new Dialog(CheckInActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_check_thanks);
        dialog.show();

        // This timer waits a couple of seconds to auto close window
        Handler handler = new Handler();
        // The no-argument Handler posts to the looper of the thread that calls this method, and
        // the runnable runs there after the delay.
        handler.postDelayed(new Runnable() {
            public void run() {
                //----- Close window
                dialog.dismiss();

                //----- Closes activity (use set Result because of success)
                Intent result = new Intent();
                // RESULT_OK with an empty Intent reports a normal, saved check-in to the caller.
                setResult(RESULT_OK, result);

                finish();
            }
        }, 2000);
    }

    //==============================================================================================
    //  Dialog that displays "HIGH TEMP detected"
    //==============================================================================================
    public void ShowHighTempDialog()
    {
        // Builds an AlertDialog from dialog_high_temp; its btnOk dismisses the dialog and finishes
        // the activity with RESULT_CANCELED.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CheckInActivity.this);

        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content root is passed only so layout parameters resolve; attachToRoot false keeps
        // the view out of the activity layout, and the dialog shows it instead.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_high_temp, viewGroup, false);

        dialogBuilder.setView(dialogView);
        // btnOk is looked up in the inflated view before create, and its listener uses the final
        // alertDialog built below.
        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

        final AlertDialog alertDialog = dialogBuilder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //----- Close window
                alertDialog.dismiss();

                //----- Closes activity
                Intent result = new Intent();
                // RESULT_CANCELED lets the caller tell a high-temperature check-in apart from a
                // normal one, although the visit was saved.
                setResult(RESULT_CANCELED, result);

                finish();

            }
        });

        // The dialog is shown only after the button listener is attached.
        alertDialog.show();
    }
    //==============================================================================================
}
