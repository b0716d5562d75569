/*
 * Callback for CheckInAsync: onSuccess receives the saved visit, and onFailure receives the error
 * text.
 */
package com.velvitor.visitorloge_book.Asyncs;

import com.velvitor.visitorloge_book.DataObjects.Visit;

public interface OnCheckInAsyncListener {
    void onSuccess(Visit visit);
    void onFailure(String err);
}
