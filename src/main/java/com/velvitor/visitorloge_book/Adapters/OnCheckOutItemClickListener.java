package com.velvitor.visitorloge_book.Adapters;

import android.view.View;

import com.velvitor.visitorloge_book.DataObjects.Visit;

/**
 * Called when the check-out control of a CheckOutAdapter row is used.
 */
public interface OnCheckOutItemClickListener {
    /**
     * The visit is the row's bound visit; position is its adapter position when clicked.
     */
    void onConfirmCheckOutItemClick(View v, Visit visit, int position);
}
