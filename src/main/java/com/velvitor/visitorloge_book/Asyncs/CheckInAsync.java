/*
 * Saves one visit to the database off the UI thread and reports the outcome through an
 * OnCheckInAsyncListener. onPreExecute shows a progress dialog the user cannot cancel and opens a
 * DBManager. doInBackground inserts the visit and, for users who are not premium, calls the
 * standard-plan record counter. onPostExecute dismisses the dialog, closes the database and calls
 * onSuccess or onFailure. The dialog, the DBManager and the error text are fields shared by these
 * three steps in that order.
 */
package com.velvitor.visitorloge_book.Asyncs;

import android.content.Context;
import android.os.AsyncTask;

import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.R;
import com.velvitor.visitorloge_book.UI.ProgressIndicator;
import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;

import java.lang.ref.WeakReference;

public class CheckInAsync extends AsyncTask<Void, Void, Boolean> {

    /**
     * Held weakly so the running task does not keep the Context alive; every step reads it through
     * get().
     */
    private final WeakReference<Context> mContext;
    private Visit visit;
    private ProgressIndicator ProgDiag;
    private OnCheckInAsyncListener mCallBack;
    /**
     * Text handed to onFailure; it stays empty unless doInBackground catches an exception.
     */
    private String taskError = "";
    private DBManager dbManager;


    /**
     * Constructor method.
     */
    public CheckInAsync(Context ctx, Visit v, OnCheckInAsyncListener callBack){
        mContext = new WeakReference<Context>(ctx);
        visit = v;
        mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskError = "";

        ProgDiag = new ProgressIndicator(mContext.get());
        ProgDiag.setTitle(mContext.get().getResources().getString(R.string.title_processing_request));
        ProgDiag.setMessage(this.mContext.get().getResources().getString(R.string.label_wait));
        ProgDiag.setCancelable(false);
        ProgDiag.show();

        // Opened here and closed in onPostExecute, so the connection spans the background insert.
        dbManager = new DBManager(this.mContext.get());
        dbManager.open();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The insert runs first, so an insert that throws skips the standard-plan counter
            // entirely.
            dbManager.insertVisit(visit);
            if (!PreferenceHelper.isPremium()) {
                // Incr. number of checked In
                AppUtils.PostNewRecordInStandardPlan();
            }
            return true;
        } catch (Exception e) {
            // getMessage can be null for exceptions built without a message, and that null is what
            // the listener receives.
            taskError = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        ProgDiag.dismiss();
        // Runs on the UI thread once doInBackground has returned, so the database is no longer in
        // use.
        dbManager.close();

        // False only when doInBackground caught an exception.
        if (!result) {
            if (mCallBack!= null){
                mCallBack.onFailure(taskError);
            }
        }else{
            if (mCallBack!= null){
                mCallBack.onSuccess(visit);
            }
        }
    }
}
