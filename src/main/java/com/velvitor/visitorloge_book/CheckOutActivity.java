/*
 * Lets the user look up visits by badge number and/or visitor name and check one out. The search
 * button runs SearchVisitTransaction, which empties the shared visitList and starts an async
 * search. Its success callback puts the results into that same list, which the adapter displays.
 * Confirming a row shows a progress indicator and schedules the check-out one second later on
 * mHandler; that step stamps the visit, saves it through dbManager, then shows a thanks dialog and
 * finishes with RESULT_OK. The database is open only between onResume and onPause, so the pending
 * step is removed on pause and posted again on resume.
 */
package com.velvitor.visitorloge_book;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvitor.visitorloge_book.Adapters.CheckOutAdapter;
import com.velvitor.visitorloge_book.Adapters.OnCheckOutItemClickListener;
import com.velvitor.visitorloge_book.Asyncs.OnSearchCheckOutAsyncListener;
import com.velvitor.visitorloge_book.Asyncs.SearchCheckOutAsync;
import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.SearchCheckOutCriteria;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.UI.ProgressIndicator;
import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;
import com.velvitor.visitorloge_book.Util.SystemUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckOutActivity extends AppCompatActivity {

    //region: ########################## PRIVATE VARIABLES ###########################

    private DBManager dbManager;

    private EditText txtBadgeNumber;
    private EditText txtVisitorName;

    private TextView lblEmptyView;
    private TextView lblInstructions;
    private RecyclerView recyclerView;

    private LinearLayout mainView;

    /**
     * The adapter is given this same list instance, so it is only changed in place (clear, addAll)
     * and followed by notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<Visit> visitList = new ArrayList<>();
    CheckOutAdapter checkOutAdapter;
    /**
     * Created anew on each SignOutVisitor call and kept as a field so the delayed CheckOutVisitor
     * can dismiss it.
     */
    private ProgressIndicator ProgDiag;
    /**
     * Created while the activity is being constructed on the main thread, so posted runnables run
     * on the UI thread, where they can touch views.
     */
    private final Handler mHandler = new Handler();
    /** The confirmed check-out while it waits on its delay, else null. */
    private Runnable mPendingCheckOut;
    //endregion

    //region: ########################## LIFECICLE EVENTS ###########################

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);
        //region: ACTIONBAR
        ActionBar bar = getSupportActionBar();
        if (bar!=null){
            bar.setDisplayHomeAsUpEnabled(true);
        }
        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //endregion

        //region: data access
        dbManager = new DBManager(this);
        //endregion

        //region: INITIALIZE UI CONTROLS
        mainView = findViewById(R.id.main_view);
        lblInstructions = findViewById(R.id.lblInstructions);
        txtBadgeNumber = findViewById(R.id.txtBadgeNumber);
        txtVisitorName = findViewById(R.id.txtVisitorName);

        ImageButton btnSearch = findViewById(R.id.btnSearch);
        lblEmptyView = findViewById(R.id.lblEmptyView);
        recyclerView = (RecyclerView) findViewById(R.id.VisitTransactionExitList);
        //endregion

        //region: LIST/ADAPTER
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration( this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // A row's confirm action passes that row's Visit to SignOutVisitor.
        checkOutAdapter = new CheckOutAdapter(this,visitList, new OnCheckOutItemClickListener() {
            @Override
            public void onConfirmCheckOutItemClick(View v, Visit visit, int position) {
                //check out the selected visitor
                SignOutVisitor(visit);
            }
        });
        recyclerView.setAdapter(checkOutAdapter);
        //endregion

        //region: CONFIGURE FORM FIELDS
        SetFormLayout();
        //endregion

        //region: DEFINE LISTENERS
        //Search for visit
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is trimmed, so a field holding only spaces counts as empty; the search
                // needs at least one field with real text.
                if(txtBadgeNumber.getText().toString().trim().length()==0 &&
                        txtVisitorName.getText().toString().trim().length()==0){
                    //show empty search warning
                    AppUtils.ShowSimpleAlert(CheckOutActivity.this,
                            getString(R.string.label_missing_data_title),
                            getString(R.string.label_provide_search_data),
                            getString(R.string.label_button_ok));
                }
                else{
                    SearchVisitTransaction();
                }
            }
        });
        //endregion
    }

    /**
     * The database is closed on every pause and reopened on resume, so any DB call must happen
     * while the activity is resumed: a check-out still waiting on its delay waits for the resume.
     */
    @Override
    protected void onPause() {
        // Removing the callback stops a check-out from reaching the closed database.
        // mPendingCheckOut is kept so onResume can post it again.
        if (mPendingCheckOut != null)
            mHandler.removeCallbacks(mPendingCheckOut);
        //close data access
        dbManager.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //open data access
        dbManager.open();
        // The repost waits a full new second, not the time that was left before the pause.
        if (mPendingCheckOut != null)
            mHandler.postDelayed(mPendingCheckOut, 1000);
    }
    //endregion

    //region: ##################### PRIVATE METHODS ###################


    private void SetFormLayout() {

        //region: CONFIGURE USER INPUTFIELDS
        int inputFields = 0;
        //badge number
        if(PreferenceHelper.getBadgeNumberRequired()){
            //show controls
            txtBadgeNumber.setHint(PreferenceHelper.getBadgeNumberTitle());
            txtBadgeNumber.setVisibility(View.VISIBLE);
            // Badge adds 1 and the name field adds 2, so the sum tells the switch below which
            // fields are shown.
            inputFields+=1;
        }
        else{
            //hide controls
            txtBadgeNumber.setVisibility(View.GONE);
        }
        //visitor lastname
        if(PreferenceHelper.getVisitorLastnameRequired() || PreferenceHelper.getVisitorNameRequired() ){
            // One shared name field is shown if either the last name or the first name is
            // required.
            inputFields+=2;
            //show controls
            txtVisitorName.setHint(PreferenceHelper.getVisitorNameTitle());
            txtVisitorName.setVisibility(View.VISIBLE);
        }
        else{
            //hide controls
            txtVisitorName.setVisibility(View.GONE);
        }
        //endregion

        //determine form layout according to input fields...
        switch (inputFields){
            // Case 0 means no field is shown, 1 badge only, 2 name only, 3 both; for example,
            // badge plus last name required gives 1 + 2 = 3 and the combined instruction.
            case 0:
                //title
                lblInstructions.setText(getString(R.string.label_checkout_search_none));
                break;
            case 1:
                //only badge number
                lblInstructions.setText(getString(R.string.label_checkout_search_badge,
                                    PreferenceHelper.getBadgeNumberTitle().toLowerCase()));
                break;
            case 2:
                //only visitor name
                lblInstructions.setText(getString(R.string.label_checkout_search_name));
                break;
            case 3:
                //Badge nr and visitor name
                lblInstructions.setText(getString(R.string.label_checkout_search_badge_name,
                                    PreferenceHelper.getBadgeNumberTitle().toLowerCase()));
                break;
        }
    }
    /**
     * Results come back through onSuccess into ShowVisitList. The field left blank is sent to the
     * criteria as an empty string.
     */
    private void SearchVisitTransaction() {

        SystemUtils.hideSoftKeyboard(this,mainView);

        //clear visit transactions prior to search
        visitList.clear();
        // Notifying right after clear removes the old rows from view while the search runs.
        checkOutAdapter.notifyDataSetChanged();

        //prepare search criteria
        SearchCheckOutCriteria searchCriteria = new SearchCheckOutCriteria();
        searchCriteria.setBadgeNumber(txtBadgeNumber.getText().toString().trim());
        searchCriteria.setVisitorName(txtVisitorName.getText().toString().trim());
        //Excecute the search/load proces
        SearchCheckOutAsync searchCheckOutAsync = new SearchCheckOutAsync(this, searchCriteria, new OnSearchCheckOutAsyncListener() {
            @Override
            public void onSuccess(List<Visit> visitTransactions) {
                //Display first/next available transactions...
                ShowVisitList(visitTransactions);
            }

            @Override
            public void onFailure(String ErrorMessage) {
                //search failures are ignored
            }

        });
        // The search runs in the background; the callbacks below run once it completes.
        searchCheckOutAsync.execute();
    }

    private void ShowVisitList(List<Visit> visitTransactions) {

        //reset form
        txtBadgeNumber.setText("");
        // Both inputs are emptied after a result arrives, so the next search starts from blank
        // fields.
        txtVisitorName.setText("");
        //append visit to the list
        visitList.addAll(0,visitTransactions);
        checkOutAdapter.notifyDataSetChanged();
        //Show the visit transactions/hide messages
        if(visitTransactions.size()==0){
            lblEmptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            lblEmptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    private void SignOutVisitor(final Visit visit){
        ProgDiag = new ProgressIndicator(this);

        ProgDiag.setTitle(getResources().getString(R.string.title_processing_request));
        ProgDiag.setMessage(getResources().getString(R.string.label_wait));
        // Not cancelable, so the user cannot dismiss it during the one-second wait.
        ProgDiag.setCancelable(false);
        ProgDiag.show();
        // Kept in mPendingCheckOut so onPause and onResume can remove it and post it again.
        mPendingCheckOut = new Runnable() {
            public void run() {
                // Cleared before the work runs, so a later onResume does not post the finished
                // check-out again.
                mPendingCheckOut = null;
                CheckOutVisitor(visit);
            }
        };
        mHandler.postDelayed(mPendingCheckOut, 1000);

    }

    /**
     * Runs from mHandler only while the activity is resumed, so dbManager is open. The date out is
     * set to now and the status to 1 before the visit is saved.
     */
    private void CheckOutVisitor(Visit visit) {
        visit.setDateOut(new Date());
        visit.setStatus(1);
        dbManager.CheckOutVisit(visit);
        // Dismisses the indicator that SignOutVisitor showed before the delay.
        ProgDiag.dismiss();
        ShowThanksDialog();
    }

    public void ShowThanksDialog() {
        // Shows a title-less thanks dialog. Two seconds later it closes the dialog, returns
        // RESULT_OK with an empty Intent to the caller and ends the activity.
        final Dialog dialog = new Dialog(CheckOutActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_check_thanks);

        TextView lblThanksMessage = dialog.findViewById(R.id.lblThanksMessage);
        lblThanksMessage.setText(getString(R.string.label_thanks_for_ckeck_out));
        dialog.show();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The dialog is dismissed before finish() so its window does not stay attached to
                // the finishing activity.
                dialog.dismiss();

                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }, 2000);
    }
    //endregion
}
