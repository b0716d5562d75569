/*
 * Callback taking the list of found visits on success, or the error text on failure.
 */
package com.velvitor.visitorloge_book.Asyncs;

import com.velvitor.visitorloge_book.DataObjects.Visit;

import java.util.List;

public interface OnSearchVisitsAsyncListener {
    void onSuccess(List<Visit> list);
    void onFailure(String err);
}
