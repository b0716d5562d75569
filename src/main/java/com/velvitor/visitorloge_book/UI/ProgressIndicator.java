package com.velvitor.visitorloge_book.UI;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The modal "please wait" dialog shown while a visit is saved or searched.
 */
public class ProgressIndicator extends ProgressDialog {

    public ProgressIndicator(Context context) {
        super(context);
        // A spinner with no percentage, since the wait has no known length.
        setIndeterminate(true);
    }
}
