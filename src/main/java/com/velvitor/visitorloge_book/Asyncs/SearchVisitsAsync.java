/*
 * Runs a visit search off the UI thread in three steps. onPreExecute shows a non-cancelable
 * progress dialog and opens a DBManager. doInBackground turns the criteria into a SQL WHERE clause
 * and fetches the matching visits through that manager. onPostExecute dismisses the dialog, closes
 * the manager, and passes either the list or the error message to the listener. The fields
 * dbManager, visitList and taskError carry state between these steps, and the Context is held only
 * weakly.
 */
package com.velvitor.visitorloge_book.Asyncs;

import android.content.Context;
import android.os.AsyncTask;

import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.SearchVisitCriteria;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.R;
import com.velvitor.visitorloge_book.UI.ProgressIndicator;
import com.velvitor.visitorloge_book.Util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchVisitsAsync extends AsyncTask<Void, Void, Boolean> {
    private final WeakReference<Context> mContext;
    private DBManager dbManager;
    private OnSearchVisitsAsyncListener mCallBack;
    private String taskError = "";
    private ProgressIndicator ProgDiag = null;
    private List<Visit> visitList;
    private SearchVisitCriteria mSearchCriteria;

    public SearchVisitsAsync(Context context, SearchVisitCriteria searchVisitCriteria, OnSearchVisitsAsyncListener callBack) {
        mContext = new WeakReference<>(context);
        this.mSearchCriteria = searchVisitCriteria;
        this.mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskError = "";
        ProgDiag = new ProgressIndicator(mContext.get());
        ProgDiag.setTitle(mContext.get().getResources().getString(R.string.label_searching));
        ProgDiag.setMessage(mContext.get().getResources().getString(R.string.label_wait));
        ProgDiag.setCancelable(false);
        ProgDiag.show();

        dbManager = new DBManager(mContext.get());
        dbManager.open();
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        return value.replace("'", "''");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            String namePattern = "";

            // The dates get times appended so BETWEEN spans from the first minute of the from-day
            // to the last minute of the to-day. A from-date D becomes 'D 00:00' and a to-date E
            // becomes 'E 23:59'. These strings are compared with the stored DateIn text, so they
            // must share its format.
            String dt_from = mSearchCriteria.getDateFrom() + " 00:00";
            String dt_to = mSearchCriteria.getDateTo() + " 23:59";

            String filter = " WHERE  DateIn BETWEEN '" + dt_from + "' AND '" + dt_to + "'";

            //Search by status
            if (mSearchCriteria.getStatus() > 0) {
                // The status criterion is shifted by one, with 0 meaning any status. So 1 filters
                // Status = 0 and 2 filters Status = 1.
                filter = filter + " AND Status = " + (mSearchCriteria.getStatus() - 1);
            }

            //Search by Visitor Name
            if (mSearchCriteria.getVisitorName().trim().length() > 0) {
                // Inner spaces become % wildcards, so "ann lee" becomes the pattern ann%lee, which
                // also matches "ann marie lee". The pattern is tried against both last name and
                // first name, and the brackets keep that OR inside the AND chain.
                namePattern = escapeQuotes(mSearchCriteria.getVisitorName().trim().replace(" ", "%"));
                filter = filter + " AND (VisitorLastname like '%" + namePattern + "%'";
                filter = filter + " OR VisitorName like '%" + namePattern + "%')";
            }

            //Search by Visitor email
            if (mSearchCriteria.getVisitorEmail().length() > 0) {
                // The length is checked before trimming, so a value of only spaces still adds a
                // clause, which then reads like '%%'.
                filter = filter + " AND VisitorEMail like '%" + escapeQuotes(mSearchCriteria.getVisitorEmail().trim()) + "%'";
            }

            //Search by Visitor phone
            if (mSearchCriteria.getVisitorPhone().length() > 0) {
                // Phone, floor and badge number need an exact match, while the other text fields
                // match anywhere as substrings.
                filter = filter + " AND VisitorPhone = '" + escapeQuotes(mSearchCriteria.getVisitorPhone().trim()) + "'";
            }

            //Search by Visitor company
            if (mSearchCriteria.getVisitorCompany().length() > 0) {
                filter = filter + " AND VisitorCompany like '%" + escapeQuotes(mSearchCriteria.getVisitorCompany().trim()) + "%'";
            }

            //Search by person visited
            if (mSearchCriteria.getPersonVisited().length() > 0) {
                filter = filter + " AND PersonVisited like '%" + escapeQuotes(mSearchCriteria.getPersonVisited().trim()) + "%'";
            }

            //Search by Floor
            if (mSearchCriteria.getFloor().length() > 0) {
                filter = filter + " AND Floor = '" + escapeQuotes(mSearchCriteria.getFloor().trim()) + "'";
            }

            //Search by department
            if (mSearchCriteria.getDepartment().length() > 0) {
                filter = filter + " AND Department like '%" + escapeQuotes(mSearchCriteria.getDepartment().trim()) + "%'";
            }

            //Search by reason for visit
            if (mSearchCriteria.getReasonForVisit().length() > 0) {
                filter = filter + " AND ReasonForVisit like '%" + escapeQuotes(mSearchCriteria.getReasonForVisit().trim()) + "%'";
            }

            //Search by vehicle tag
            if (mSearchCriteria.getVehicletag().length() > 0) {
                filter = filter + " AND VehicleTag like '%" + escapeQuotes(mSearchCriteria.getVehicletag().trim()) + "%'";
            }

            //Search by badge number
            if (mSearchCriteria.getBadgeNumber().length() > 0) {
                filter = filter + " AND BadgeNumber = '" + escapeQuotes(mSearchCriteria.getBadgeNumber().trim()) + "'";
            }

            // The filter starts with a space because DBManager appends it right after the table
            // name.
            visitList = dbManager.getVisitsByCriteria(filter);
            return true;
        } catch (Exception e) {
            // Any failure while building or running the query becomes false, and its message is
            // kept for onPostExecute to show.
            taskError = e.getMessage();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The dialog is dismissed and the database closed before either callback runs, whatever
        // the result.
        ProgDiag.dismiss();
        dbManager.close();

        if (!result) {
            // On failure the user sees an alert before the listener is told. The listener is
            // optional on both paths.
            AppUtils.ShowSimpleAlert(mContext.get(), mContext.get().getResources().getString(R.string.label_search_empty),
                    taskError, mContext.get().getResources().getString(R.string.label_button_ok));
            if (mCallBack != null) {
                mCallBack.onFailure(taskError);
            }
        } else {
            if (mCallBack != null) {
                mCallBack.onSuccess(visitList);
            }
        }
    }
}
