/*
 * Asks the input method service to hide the keyboard. The view only supplies its window's token,
 * and flags 0 means no hide option is set.
 */
package com.velvitor.visitorloge_book.Util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

    /**
     * Closes the soft keyboard that the view's window shows.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
