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
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    @Before
    public void settings() {
        prefs().edit()
                .putBoolean("VisitorPictureRequiredKey", false)
                .putBoolean("VisitorTempRequiredKey", true)
                .putBoolean("HighTempValidationKey", true)
                .commit();
    }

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
        idleFor(2000);
        assertTrue(form.isFinishing());

        form = fillForm(main, "Kim", "38.2");
        click(form, R.id.btnRegister);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(form.isFinishing());

        List<Visit> visits = savedVisits();
        assertEquals(2, visits.size());
        assertEquals("Lee", visits.get(0).getVisitorLastname());
        assertEquals(Integer.valueOf(0), visits.get(0).getStatus());
        assertEquals("Kim", visits.get(1).getVisitorLastname());
        assertEquals(Integer.valueOf(2), visits.get(1).getStatus());
    }

    @Test
    public void refusesMissingFieldBadEmailAndTemperatureOutOfScale() {
        prefs().edit().putBoolean("EmailRequiredKey", true).commit();
        MainRegistrationActivity main = startMain();
        CheckInActivity form = fillForm(main, "", "36.6");
        type(form, R.id.txteMail, "ann@example.com");

        click(form, R.id.btnRegister);
        assertEquals("Last name is required",
                ((EditText) form.findViewById(R.id.txtVisitorLastname)).getError().toString());

        type(form, R.id.txtVisitorLastname, "Lee");
        type(form, R.id.txteMail, "ann@");
        click(form, R.id.btnRegister);
        assertEquals(form.getString(R.string.label_email_invalid),
                ((EditText) form.findViewById(R.id.txteMail)).getError().toString());

        // 98.6 is a Fahrenheit reading; the scale is Celsius.
        type(form, R.id.txteMail, "ann@example.com");
        type(form, R.id.txtVisitorTemp, "98.6");
        click(form, R.id.btnRegister);
        assertEquals("Temperature must be between 32.0 and 42.0",
                ((EditText) form.findViewById(R.id.txtVisitorTemp)).getError().toString());

        assertFalse(form.isFinishing());
        assertTrue(savedVisits().isEmpty());
    }

    @Test
    public void standardPlanQuotaBlocksEleventhCheckInOfTheDay() {
        MainRegistrationActivity main = startMain();
        for (int i = 0; i < 10; i++) {
            click(fillForm(main, "Visitor" + i, "36.6"), R.id.btnRegister);
            idleFor(2000);
        }

        click(main, R.id.btnCheckIn);
        assertEquals(main.getString(R.string.quota_exceeded_message), lastDialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The ten were checked in yesterday: today starts a new count.
        PreferenceHelper.setControlDate(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        click(fillForm(main, "Visitor10", "36.6"), R.id.btnRegister);
        assertEquals(11, savedVisits().size());
        assertEquals(Integer.valueOf(1), PreferenceHelper.getControlCounter());
    }

    @Test
    public void visitorPictureComesFromTheCameraApp() throws Exception {
        prefs().edit().putBoolean("VisitorPictureRequiredKey", true).putString("VisitorPictureCameraKey", "1").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        MainRegistrationActivity main = startMain();
        CheckInActivity form = fillForm(main, "Lee", "36.6");
        click(form, R.id.btnRegister);
        assertEquals("Picture is required", lastDialogMessage());

        click(form, R.id.picVisitor);
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "picVisitor.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("NEW", ((ImageView) form.findViewById(R.id.picVisitor)).getTag());

        click(form, R.id.btnRegister);
        Bitmap saved = savedVisits().get(0).getVisitorPicture();
        assertNotNull(saved);
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
    }
}
