package com.velvitor.visitorloge_book.Util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Date texts, alerts, the device id, the standard plan's daily quota and picture files.
 */
public class AppUtils {

    /**
     * Visitors a user who is not premium may check in a day; quota_exceeded_message states it.
     */
    public static final int STANDARD_PLAN_DAILY_QUOTA = 10;

    /**
     * Zero-padded, largest unit first, so these texts sort in time order. Locale.US keeps the
     * digits ASCII whatever the device language.
     */
    private static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm";
    private static final String DATE_FORMAT = "yyyy/MM/dd";

    // The camera app's pictures are scaled down to this size, so a row's blobs stay small.
    private static final int PICTURE_MAX_SIDE = 640;
    private static final int PICTURE_MIN_SIDE = 480;

    /**
     * "yyyy/MM/dd HH:mm", the text the Visit table stores; an empty text for no date.
     */
    public static String getDateTimeString(Date date) {
        if (date == null)
            return "";
        // A new formatter on each call, because SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    /**
     * Reads a getDateTimeString text back; null when the text is empty or not such a date.
     */
    public static Date getDateTimeFromString(String dateTime) {
        if (dateTime == null || dateTime.length() == 0)
            return null;
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "yyyy/MM/dd", the format of PreferenceHelper's control date.
     */
    public static String getDateString(Date date) {
        // The date must not be null; unlike getDateTimeString, there is no check.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * The time between the two dates in hours and minutes, such as "2:05".
     */
    public static String getElapseTime(Date from, Date to) {
        // Partial minutes are dropped, and an end before the start gives 0:00. For example, 7,530
        // s is 125 min, shown as "2:05"; hours are not capped, so 1,500 min is "25:00".
        long minutes = Math.max(0, (to.getTime() - from.getTime()) / 60000);
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * An alert with one button that closes it; no title when title is null.
     */
    public static void ShowSimpleAlert(Context context, String title, String message, String button) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // With a null title the dialog has no title bar text.
        if (title != null)
            builder.setTitle(title);
        builder.show();
    }

    /**
     * The device's Android id, or a random UUID where the device gives none; both are longer than
     * the 10 characters that the activation code reads.
     */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A short id is replaced as well. The UUID is new on every call, so it stays the same only
        // if the caller stores it.
        if (id == null || id.length() < 10)
            id = UUID.randomUUID().toString();
        return id;
    }

    public static boolean isValidEmail(String email) {
        // Null gives false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * False once the standard plan's visitors of the control date, when that date is today, reach
     * the quota. Premium users are not asked.
     */
    public static boolean isStandardPlanQuotaAvailable() {
        // A control date from an earlier day means today's count has not started. Counter 10 with
        // yesterday's date still gives true.
        if (!getDateString(new Date()).equals(PreferenceHelper.getControlDate()))
            return true;
        // With the quota at 10, a counter of 9 allows one more visitor; 10 does not.
        return PreferenceHelper.getControlCounter() < STANDARD_PLAN_DAILY_QUOTA;
    }

    /**
     * Counts one more checked-in visitor today; a new day starts the count again from 1.
     */
    public static void PostNewRecordInStandardPlan() {
        // One Date serves both the comparison and the stored date, so they agree even across
        // midnight.
        Date today = new Date();
        if (getDateString(today).equals(PreferenceHelper.getControlDate()))
            PreferenceHelper.setControlCounter(PreferenceHelper.getControlCounter() + 1);
        else
            PreferenceHelper.setControlCounter(1);
        // Always rewritten, which moves the control date to today.
        PreferenceHelper.setControlDate(today);
    }

    /**
     * Writes the picture as a JPEG file named fileName in the folder dirPath.
     */
    public static void ExportVisitPicture(Bitmap picture, String dirPath, String fileName) throws IOException {
        // An existing file of that name is overwritten.
        FileOutputStream out = new FileOutputStream(new File(dirPath, fileName));
        try {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
    }

    /**
     * The camera app's landscape picture (the vehicle's), scaled to fit 640 x 480; null when the
     * file is missing or unreadable.
     */
    public static Bitmap getPicFromFile(Context context, String name) {
        return readScaledPicture(name, PICTURE_MAX_SIDE, PICTURE_MIN_SIDE);
    }

    /**
     * The camera app's portrait picture of the visitor, scaled to fit 480 x 640 as the in-app
     * camera's; null when the file is missing or unreadable.
     */
    public static Bitmap getVisitorPicFromFile(Context context, String name) {
        return readScaledPicture(name, PICTURE_MIN_SIDE, PICTURE_MAX_SIDE);
    }

    private static Bitmap readScaledPicture(String name, int maxWidth, int maxHeight) {
        // name is relative to the external storage root.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        if (!file.canRead())
            return null;

        // The file is decoded at full size before it is scaled down.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null)
            return null;

        // The smaller ratio keeps the aspect. A 4000 x 2000 picture into 640 x 480 gives min(0.16,
        // 0.24) = 0.16, so 640 x 320.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Never scaled up; a picture already within the bounds is returned as it is.
        if (scale >= 1f)
            return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
