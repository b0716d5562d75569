package com.velvitor.visitorloge_book.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The company logo, kept in the app's internal storage under the name in CompanyLogoFilenameKey.
 */
public class BitmapUtils {

    /**
     * Used for the first save only; later saves overwrite the file under the stored name.
     */
    private static final String DEFAULT_LOGO_FILENAME = "company_logo.png";

    /**
     * The stored logo; null when none was ever chosen or the file can't be read.
     */
    public static Bitmap ReadLogoFromInternalStorage(Context context) {
        String fileName = PreferenceHelper.getCompanyLogoFilename();
        // Empty text means no logo was ever saved.
        if (fileName.length() == 0)
            return null;

        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists())
            return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Keeps the picked image as the company logo and turns the custom logo on; false when the image
     * can't be read.
     */
    public static boolean SaveLogoToInternalStorage(Context context, Uri image) throws IOException {
        Bitmap logo;
        InputStream in = context.getContentResolver().openInputStream(image);
        try {
            logo = BitmapFactory.decodeStream(in);
        } finally {
            // in is checked because openInputStream may return null.
            if (in != null)
                in.close();
        }
        // An undecodable image returns before anything is written, so the previous logo stays.
        if (logo == null)
            return false;

        String fileName = PreferenceHelper.getCompanyLogoFilename();
        if (fileName.length() == 0) {
            fileName = DEFAULT_LOGO_FILENAME;
            PreferenceHelper.setCompanyLogoFilename(fileName);
        }

        // MODE_PRIVATE replaces an existing file of that name.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            // PNG is lossless, so the quality value has no effect.
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // Turned on only after the file is written.
        PreferenceHelper.setUseCustomLogo(true);
        return true;
    }
}
