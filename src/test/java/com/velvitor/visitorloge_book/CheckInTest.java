/*
 * Robolectric tests of the check-in form opened from the main screen: saving a visit, refusing a
 * high temperature, field checks, the daily quota, and taking the visitor picture either through a
 * camera app or through the form's own preview. The @Before settings turn off the picture and turn
 * on the temperature field and its high-temperature check. Each test therefore starts from a form
 * that needs a temperature but no picture, unless the test changes those keys. fillForm types the
 * same fields every time and savedVisits reads back everything stored, so the assertions check the
 * database rather than the screen. DeviceCamera is a shadow used by one test so that using a
 * released camera throws.
 */
package com.velvitor.visitorloge_book;

import static com.velvitor.visitorloge_book.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    @Before
    public void settings() {
        // commit rather than apply, so these values are written before any activity reads them.
        prefs().edit()
                .putBoolean("VisitorPictureRequiredKey", false)
                .putBoolean("VisitorTempRequiredKey", true)
                .putBoolean("HighTempValidationKey", true)
                .commit();
    }

    /**
     * Opens the form from the main screen and fills six fields. Only the last name and temperature
     * vary, so a test can make either one invalid; pressing register is left to the caller.
     */
    private static CheckInActivity fillForm(MainRegistrationActivity main, String lastname, String temp) {
        click(main, R.id.btnCheckIn);
        CheckInActivity form = startNext(main, CheckInActivity.class);
        type(form, R.id.txtVisitorLastname, lastname);
        type(form, R.id.txtVisitorName, "Ann");
        type(form, R.id.txtVisitorTemp, temp);
        type(form, R.id.txtCompany, "Acme");
        type(form, R.id.txtDepartment, "Sales");
        type(form, R.id.txtReasonForVisit, "Meeting");
        return form;
    }

    private static List<Visit> savedVisits() {
        // A fresh manager for each read, closed before returning. The tests expect the list in
        // insert order, with the first saved visit at index 0.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
        List<Visit> visits = db.getAllVisits();
        db.close();
        return visits;
    }

    @Test
    public void checksInOneVisitorAndCancelsOneWithHighTemperature() {
        MainRegistrationActivity main = startMain();

        CheckInActivity form = fillForm(main, "Lee", "36.6");
        click(form, R.id.btnRegister);
        // 2000 ms of idle time lets the form finish after a normal registration.
        idleFor(2000);
        assertTrue(form.isFinishing());

        form = fillForm(main, "Kim", "38.2");
        click(form, R.id.btnRegister);
        // 38.2 trips the high-temperature check: a dialog appears, and its OK button closes the
        // form.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(form.isFinishing());

        List<Visit> visits = savedVisits();
        assertEquals(2, visits.size());
        assertEquals("Lee", visits.get(0).getVisitorLastname());
        assertEquals(Integer.valueOf(0), visits.get(0).getStatus());
        assertEquals("Kim", visits.get(1).getVisitorLastname());
        // The refused visitor is still stored, with status 2, next to the accepted one with status
        // 0.
        assertEquals(Integer.valueOf(2), visits.get(1).getStatus());
    }

    @Test
    public void refusesMissingFieldBadEmailAndTemperatureOutOfScale() {
        // E-mail is turned on so that its format is checked as well.
        prefs().edit().putBoolean("EmailRequiredKey", true).commit();
        MainRegistrationActivity main = startMain();
        CheckInActivity form = fillForm(main, "", "36.6");
        type(form, R.id.txteMail, "ann@example.com");

        click(form, R.id.btnRegister);
        // An empty last name is the first error reported, with this exact text on that field.
        assertEquals("Last name is required",
                ((EditText) form.findViewById(R.id.txtVisitorLastname)).getError().toString());

        type(form, R.id.txtVisitorLastname, "Lee");
        // An address with nothing after the @ is refused with the invalid-email string.
        type(form, R.id.txteMail, "ann@");
        click(form, R.id.btnRegister);
        assertEquals(form.getString(R.string.label_email_invalid),
                ((EditText) form.findViewById(R.id.txteMail)).getError().toString());

        // 98.6 is a Fahrenheit reading; the scale is Celsius.
        type(form, R.id.txteMail, "ann@example.com");
        type(form, R.id.txtVisitorTemp, "98.6");
        click(form, R.id.btnRegister);
        // 98.6 is above the 42.0 upper limit given in the message.
        assertEquals("Temperature must be between 32.0 and 42.0",
                ((EditText) form.findViewById(R.id.txtVisitorTemp)).getError().toString());

        // After three refusals the form is still open and nothing has been saved.
        assertFalse(form.isFinishing());
        assertTrue(savedVisits().isEmpty());
    }

    @Test
    public void standardPlanQuotaBlocksEleventhCheckInOfTheDay() {
        MainRegistrationActivity main = startMain();
        // Ten check-ins, each followed by 2000 ms of idle time, so each form finishes before the
        // next click on the main screen.
        for (int i = 0; i < 10; i++) {
            click(fillForm(main, "Visitor" + i, "36.6"), R.id.btnRegister);
            idleFor(2000);
        }

        click(main, R.id.btnCheckIn);
        // The eleventh click shows the quota dialog and starts no form, so the limit under these
        // settings is ten check-ins a day.
        assertEquals(main.getString(R.string.quota_exceeded_message), lastDialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The ten were checked in yesterday: today starts a new count.
        PreferenceHelper.setControlDate(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        // Once the control date is a day old, the next check-in is accepted and the counter starts
        // again at 1; all 11 visits stay stored.
        click(fillForm(main, "Visitor10", "36.6"), R.id.btnRegister);
        assertEquals(11, savedVisits().size());
        assertEquals(Integer.valueOf(1), PreferenceHelper.getControlCounter());
    }

    @Test
    public void visitorPictureComesFromTheCameraApp() throws Exception {
        // With this camera setting "1", the test expects the form to start a capture intent
        // instead of its own preview.
        prefs().edit().putBoolean("VisitorPictureRequiredKey", true).putString("VisitorPictureCameraKey", "1").commit();
        // Granted beforehand, so no permission request comes between the tap and the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        // Registers an app that can handle ACTION_IMAGE_CAPTURE, so the form finds a handler for
        // its intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        MainRegistrationActivity main = startMain();
        CheckInActivity form = fillForm(main, "Lee", "36.6");
        click(form, R.id.btnRegister);
        // Registering without the required picture is refused with a dialog.
        assertEquals("Picture is required", lastDialogMessage());

        click(form, R.id.picVisitor);
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        // The test writes the photo itself to external storage as picVisitor.jpg. The result below
        // carries no data, so the form has to read the picture from this file.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "picVisitor.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        // The tag "NEW" marks the view as holding a fresh picture.
        assertEquals("NEW", ((ImageView) form.findViewById(R.id.picVisitor)).getTag());

        click(form, R.id.btnRegister);
        Bitmap saved = savedVisits().get(0).getVisitorPicture();
        assertNotNull(saved);
        // The 1200×1600 capture is stored as 480×640: both sides are scaled by 0.4, which keeps
        // the 3:4 ratio.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
    }

    /** A camera that fails when it is used after its release, as a device's camera does. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Throws once the camera is released and otherwise defers to ShadowCamera.
         */
        @Implementation
        protected Camera.Parameters getParameters() {
            if (isReleased())
                throw new RuntimeException("Camera is being used after Camera.release() was called");
            return super.getParameters();
        }
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void frontCameraWithoutFlashTakesThePictureAfterPauses() {
        // With camera setting "0", the form takes the picture through its own preview surface.
        prefs().edit().putBoolean("VisitorPictureRequiredKey", true).putString("VisitorPictureCameraKey", "0").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as the only camera, facing front.
        ShadowCamera.addCameraInfo(0, front);
        // The device's only camera is this front one, and it has no flash.
        Camera camera = Camera.open(0);
        camera.getParameters().remove("flash-mode");
        // The camera is released before the form starts, so the form must open its own instance;
        // with DeviceCamera, any use of a released instance throws.
        camera.release();

        MainRegistrationActivity main = startMain();
        click(main, R.id.btnCheckIn);
        ActivityController<CheckInActivity> form = Robolectric.buildActivity(CheckInActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Paused before the preview surface exists, then again while the surface outlives the pause.
        form.pause().resume();
        SurfaceView surfaceView = form.get().findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) surfaceView.getHolder();
        // Iterates over a copy of the callbacks, because a callback may add or remove callbacks
        // while the loop runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
            callback.surfaceCreated(holder);
        // A second pause and resume while the surface exists: the form must reopen the camera
        // rather than keep the released one, or DeviceCamera throws.
        form.pause().resume();

        // The tap starts a five-second countdown shown in the label; after 5000 ms the in-progress
        // layout is gone.
        click(form.get(), R.id.picVisitor);
        View inProgress = form.get().findViewById(R.id.layout_pic_in_progress);
        assertEquals(View.VISIBLE, inProgress.getVisibility());
        assertEquals(form.get().getString(R.string.label_pic_time_left, 5),
                ((TextView) form.get().findViewById(R.id.lblTimePicLeft)).getText().toString());
        idleFor(5000);
        assertEquals(View.GONE, inProgress.getVisibility());
    }
}
