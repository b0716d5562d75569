package com.velvitor.visitorloge_book.Adapters;

import android.view.View;

import com.velvitor.visitorloge_book.DataObjects.Visit;

/**
 * Called when a SearchVisitsAdapter row is tapped.
 */
public interface OnSearchVisitsAdapterItemClickListener {
    /**
     * itemView is the whole row; position is read when the row is tapped.
     */
    void onItemClick(View itemView, Visit visit, int position);
}
