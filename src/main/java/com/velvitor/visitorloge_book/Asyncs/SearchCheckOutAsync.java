/*
 * Looks up active visits (Status = 0) by badge number or by visitor name on a background thread,
 * showing a progress dialog the user cannot cancel, and passes the result to an
 * OnSearchCheckOutAsyncListener. onPreExecute shows the dialog and opens a DBManager.
 * doInBackground builds a WHERE clause from the criteria and runs getVisitsByCriteria.
 * onPostExecute dismisses the dialog, closes the database, and calls the listener; on failure it
 * first shows an alert with the error text.
 */
package com.velvitor.visitorloge_book.Asyncs;

import android.content.Context;
import android.os.AsyncTask;

import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.SearchCheckOutCriteria;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.R;
import com.velvitor.visitorloge_book.UI.ProgressIndicator;
import com.velvitor.visitorloge_book.Util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchCheckOutAsync extends AsyncTask<Void, Void, Boolean> {

    private final WeakReference<Context> mContext;
    private SearchCheckOutCriteria mSearchCriteria;
    private ProgressIndicator ProgDiag;
    private OnSearchCheckOutAsyncListener mCallBack;
    private String taskError = "";
    private DBManager dbManager;
    /**
     * Set in doInBackground and passed to onSuccess; it may be empty.
     */
    private List<Visit> visitList;


    /**
     * Constructor method.
     */
    public SearchCheckOutAsync(Context ctx, SearchCheckOutCriteria sc, OnSearchCheckOutAsyncListener callBack){
        mContext = new WeakReference<Context>(ctx);
        mSearchCriteria = sc;
        mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskError = "";

        ProgDiag = new ProgressIndicator(mContext.get());
        ProgDiag.setTitle(mContext.get().getResources().getString(R.string.label_searching));
        ProgDiag.setMessage(this.mContext.get().getResources().getString(R.string.label_wait));
        ProgDiag.setCancelable(false);
        ProgDiag.show();

        dbManager = new DBManager(this.mContext.get());
        dbManager.open();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String strSQLStatement = "";

            // Single quotes are doubled so user input stays inside the SQL literals
            if (mSearchCriteria.getBadgeNumber().length()>0){
                strSQLStatement = " WHERE Status = 0 AND BadgeNumber = '" + mSearchCriteria.getBadgeNumber().trim().replace("'", "''") + "'";
            }else{
                // Each space becomes a % wildcard. For example, Ann Lee becomes %Ann%Lee%, which
                // matches a column containing Ann followed later by Lee.
                String temp = mSearchCriteria.getVisitorName().trim().replace(" ", "%").replace("'", "''");
                // The parentheses make Status = 0 apply to both name columns of the OR.
                strSQLStatement = " WHERE Status = 0 AND (VisitorLastname like '%" + temp + "%'";
                strSQLStatement += " OR VisitorName like '%" + temp + "%')";
            }

            visitList = dbManager.getVisitsByCriteria(strSQLStatement);
            // An empty list also counts as success and reaches onSuccess.
            return true;
        } catch (Exception e) {
            taskError = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        ProgDiag.dismiss();
        dbManager.close();

        if (!result) {
            // The alert uses label_search_empty as its title and the caught error text as its
            // message.
            AppUtils.ShowSimpleAlert(this.mContext.get(), mContext.get().getResources().getString(R.string.label_search_empty),
                    taskError, mContext.get().getResources().getString(R.string.label_button_ok));
            if (mCallBack!= null){
                mCallBack.onFailure(taskError);
            }
        }else{
            if (mCallBack!= null){
                mCallBack.onSuccess(visitList);
            }
        }
    }
}
