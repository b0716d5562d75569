/*
 * Runs a search over logged visits, with a criteria form and a result list that take turns on the
 * same screen. onCreate binds the views, fills the status spinner, and shows or hides each
 * optional field group according to PreferenceHelper settings. It then resets the criteria to
 * today's date. The Search button copies the trimmed form values into a SearchVisitCriteria and
 * runs SearchVisitsAsync. Its success callback passes the list to ShowSearchResults, which
 * installs an adapter and switches visibility between svCriteria and llBrowseResult; Back and Up
 * read that visibility to decide whether to leave the activity or return to the form.
 */
package com.velvitor.visitorloge_book;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvitor.visitorloge_book.Adapters.OnSearchVisitsAdapterItemClickListener;
import com.velvitor.visitorloge_book.Adapters.SearchVisitsAdapter;
import com.velvitor.visitorloge_book.Asyncs.OnSearchVisitsAsyncListener;
import com.velvitor.visitorloge_book.Asyncs.SearchVisitsAsync;
import com.velvitor.visitorloge_book.DataObjects.SearchVisitCriteria;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;
import com.velvitor.visitorloge_book.Util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class SearchVisitActivity extends AppCompatActivity {

    /**
     * svCriteria (the form) and llBrowseResult (the results) are shown one at a time. Which one is
     * visible is the only record of the screen's state, and onBackPressed and
     * onOptionsItemSelected branch on it.
     */
    private ScrollView svCriteria;
    private LinearLayout llBrowseResult;
    private EditText txtDateFrom;
    private EditText txtDateTo;
    private Spinner spVisitStatus;
    /**
     * Backs spVisitStatus. The selected position, not the label text, is what the search sends as
     * the status.
     */
    private ArrayAdapter<String> adapterSpVisitStatus;

    /**
     * Each optional criterion has a container layout, a label and an input. SetFormLayout hides
     * the container when the matching preference is off, but the input is still read by
     * SearchVisitTransactions.
     */
    private LinearLayout layout_VisitorName;
    private TextView lblVisitorName;
    private EditText txtVisitorName;
    private LinearLayout layout_eMail;
    private TextView lblEmail;
    private EditText txteMail;
    private LinearLayout layout_Phone;
    private TextView lblPhone;
    private EditText txtPhone;
    private LinearLayout layout_Company;
    private TextView lblCompany;
    private EditText txtCompany;
    //Visited
    private LinearLayout layout_PersonVisited;
    private TextView lblPersonVisited;
    private EditText txtPersonVisited;
    private LinearLayout layout_Floor;
    private TextView lblFloor;
    private EditText txtFloor;
    private LinearLayout layout_Department;
    private TextView lblDepartment;
    private EditText txtDepartment;
    //Visit
    private LinearLayout layout_ReasonForVisit;
    private TextView lblReasonForVisit;
    private EditText txtReasonForVisit;
    private LinearLayout layout_VehicleTag;
    private TextView lblVehicleTag;
    private EditText txtVehicleTag;
    private LinearLayout layout_BadgeNumber;
    private TextView lblBadgeNumber;
    private EditText txtBadgeNumber;
    //Data
    private RecyclerView recyclerView;

    /**
     * Overwritten in onCreate from the default locale before FillSpinners reads it, so the initial
     * true never decides the spinner labels.
     */
    private Boolean isSpanish = true;
    /**
     * Stays null until the first date picker opens. After that it holds 0 for the start date or 1
     * for the end date.
     */
    private Integer mDateClicked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_visit);

        ActionBar bar = getSupportActionBar();
        if (bar != null){
            bar.setDisplayHomeAsUpEnabled(true);
        }
        // Keeps the soft keyboard closed when the screen opens, so it does not cover the form
        // before the user taps a field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // True only when the device language is Spanish. This must run before FillSpinners below,
        // which picks the hard-coded status labels from it.
        isSpanish = Locale.getDefault().getLanguage().equals(new Locale("es").getLanguage());
        setTitle(R.string.title_activity_search_visits);

        svCriteria = (ScrollView) findViewById(R.id.svCriteria);
        llBrowseResult = (LinearLayout) findViewById(R.id.llBrowseResult);
        // The screen always opens on the form. The result pane appears only after a search returns
        // at least one visit.
        svCriteria.setVisibility(View.VISIBLE);
        llBrowseResult.setVisibility(View.GONE);

        txtDateFrom = (EditText) findViewById(R.id.txtDateFrom);
        txtDateTo = (EditText) findViewById(R.id.txtDateTo);
        spVisitStatus = (Spinner) findViewById(R.id.spVisitStatus);

        layout_VisitorName = (LinearLayout) findViewById(R.id.layout_VisitorName);
        lblVisitorName = (TextView) findViewById(R.id.lblVisitorName);
        txtVisitorName = (EditText) findViewById(R.id.txtVisitorName);
        layout_eMail = (LinearLayout) findViewById(R.id.layout_eMail);
        lblEmail = (TextView) findViewById(R.id.lblEmail);
        txteMail = (EditText) findViewById(R.id.txteMail);
        layout_Phone = (LinearLayout) findViewById(R.id.layout_Phone);
        lblPhone = (TextView) findViewById(R.id.lblPhone);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        layout_Company = (LinearLayout) findViewById(R.id.layout_Company);
        lblCompany = (TextView) findViewById(R.id.lblCompany);
        txtCompany = (EditText) findViewById(R.id.txtCompany);
        //Visited
        layout_PersonVisited = (LinearLayout) findViewById(R.id.layout_PersonVisited);
        lblPersonVisited = (TextView) findViewById(R.id.lblPersonVisited);
        txtPersonVisited = (EditText) findViewById(R.id.txtPersonVisited);
        layout_Floor = (LinearLayout) findViewById(R.id.layout_Floor);
        lblFloor = (TextView) findViewById(R.id.lblFloor);
        txtFloor = (EditText) findViewById(R.id.txtFloor);
        layout_Department = (LinearLayout) findViewById(R.id.layout_Department);
        lblDepartment = (TextView) findViewById(R.id.lblDepartment);
        txtDepartment = (EditText) findViewById(R.id.txtDepartment);
        //Visit
        layout_ReasonForVisit = (LinearLayout) findViewById(R.id.layout_ReasonForVisit);
        lblReasonForVisit = (TextView) findViewById(R.id.lblReasonForVisit);
        txtReasonForVisit = (EditText) findViewById(R.id.txtReasonForVisit);
        layout_VehicleTag = (LinearLayout) findViewById(R.id.layout_VehicleTag);
        lblVehicleTag = (TextView) findViewById(R.id.lblVehicleTag);
        txtVehicleTag = (EditText) findViewById(R.id.txtVehicleTag);
        layout_BadgeNumber = (LinearLayout) findViewById(R.id.layout_BadgeNumber);
        lblBadgeNumber = (TextView) findViewById(R.id.lblBadgeNumber);
        txtBadgeNumber = (EditText) findViewById(R.id.txtBadgeNumber);

        final Button btnClearCriteria = (Button) findViewById(R.id.btnClearCriteria);
        final Button btnSearch = (Button) findViewById(R.id.btnSearch);

        //Results
        recyclerView = (RecyclerView)findViewById(R.id.VisitList);
        // The list is configured once here. Each search then swaps in a new adapter rather than
        // changing this setup.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));

        // Fills the spinner before ClearCriteria runs at the end of onCreate, so its selection of
        // position 0 has an item to select.
        FillSpinners();

        // Both date fields open a picker instead of taking typed input. The argument 0 or 1 tells
        // ShowAndSelectDate which field receives the picked date.
        txtDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAndSelectDate(0);
            }
        });
        txtDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAndSelectDate(1);
            }
        });

        btnClearCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so the cleared form, or the results or alert that
                // follow a search, are not covered by it.
                SystemUtils.hideSoftKeyboard(SearchVisitActivity.this,v);
                ClearCriteria();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.hideSoftKeyboard(SearchVisitActivity.this,v);
                SearchVisitTransactions();
            }
        });
        // Layout is set before the criteria are cleared. ClearCriteria empties every input, hidden
        // ones included, so hidden fields reach the search as empty strings.
        SetFormLayout();
        ClearCriteria();
    }

    /**
     * Each of the ten optional groups follows one pattern. When its Required preference is true,
     * the group is shown, the label is built from label_field_title with the configured title, and
     * the same title becomes the input's hint. Otherwise the whole group is GONE.
     */
    private void SetFormLayout(){
        if(PreferenceHelper.getVisitorNameRequired()){
            layout_VisitorName.setVisibility(View.VISIBLE);
            lblVisitorName.setText(getString(R.string.label_field_title, PreferenceHelper.getVisitorNameTitle()));
            txtVisitorName.setHint(PreferenceHelper.getVisitorNameTitle());
        }else
            layout_VisitorName.setVisibility(View.GONE);
        if(PreferenceHelper.getVisitorEmailRequired()){
            layout_eMail.setVisibility(View.VISIBLE);
            lblEmail.setText(getString(R.string.label_field_title, PreferenceHelper.getVisitorEmailTitle()));
            txteMail.setHint(PreferenceHelper.getVisitorEmailTitle());
        }else
            layout_eMail.setVisibility(View.GONE);
        if(PreferenceHelper.getVisitorPhoneRequired()){
            layout_Phone.setVisibility(View.VISIBLE);
            lblPhone.setText(getString(R.string.label_field_title, PreferenceHelper.getVisitorPhoneTitle()));
            txtPhone.setHint(PreferenceHelper.getVisitorPhoneTitle());
        }else
            layout_Phone.setVisibility(View.GONE);
        if(PreferenceHelper.getVisitorCompanyRequired()){
            layout_Company.setVisibility(View.VISIBLE);
            lblCompany.setText(getString(R.string.label_field_title, PreferenceHelper.getVisitorCompanyTitle()));
            txtCompany.setHint(PreferenceHelper.getVisitorCompanyTitle());
        }else
            layout_Company.setVisibility(View.GONE);
        //Visited
        if(PreferenceHelper.getPersonVisitedRequired()){
            layout_PersonVisited.setVisibility(View.VISIBLE);
            lblPersonVisited.setText(getString(R.string.label_field_title, PreferenceHelper.getPersonVisitedTitle()));
            txtPersonVisited.setHint(PreferenceHelper.getPersonVisitedTitle());
        }else
            layout_PersonVisited.setVisibility(View.GONE);
        if(PreferenceHelper.getFloorRequired()){
            layout_Floor.setVisibility(View.VISIBLE);
            lblFloor.setText(getString(R.string.label_field_title, PreferenceHelper.getFloorTitle()));
            txtFloor.setHint(PreferenceHelper.getFloorTitle());
        }else
            layout_Floor.setVisibility(View.GONE);
        if(PreferenceHelper.getDepartmentRequired()){
            layout_Department.setVisibility(View.VISIBLE);
            lblDepartment.setText(getString(R.string.label_field_title, PreferenceHelper.getDepartmentTitle()));
            txtDepartment.setHint(PreferenceHelper.getDepartmentTitle());
        }else
            layout_Department.setVisibility(View.GONE);
        //Visit
        if(PreferenceHelper.getReasonForVisitRequired()){
            layout_ReasonForVisit.setVisibility(View.VISIBLE);
            lblReasonForVisit.setText(getString(R.string.label_field_title, PreferenceHelper.getReasonForVisitTitle()));
            txtReasonForVisit.setHint(PreferenceHelper.getReasonForVisitTitle());
        }else
            layout_ReasonForVisit.setVisibility(View.GONE);
        if(PreferenceHelper.getVehicleTagRequired()){
            layout_VehicleTag.setVisibility(View.VISIBLE);
            lblVehicleTag.setText(getString(R.string.label_field_title, PreferenceHelper.getVehicleTagTitle()));
            txtVehicleTag.setHint(PreferenceHelper.getVehicleTagTitle());
        }else
            layout_VehicleTag.setVisibility(View.GONE);
        if(PreferenceHelper.getBadgeNumberRequired()){
            layout_BadgeNumber.setVisibility(View.VISIBLE);
            lblBadgeNumber.setText(getString(R.string.label_field_title, PreferenceHelper.getBadgeNumberTitle()));
            txtBadgeNumber.setHint(PreferenceHelper.getBadgeNumberTitle());
        }else
            layout_BadgeNumber.setVisibility(View.GONE);
    }
    /**
     * Binds an adapter over an empty list first, then lets FillSpVisitStatus load the labels into
     * that same adapter.
     */
    private void FillSpinners(){
        List<String> lst;
        //VisitStatus
        lst = new ArrayList<>();
        adapterSpVisitStatus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lst);
        adapterSpVisitStatus.notifyDataSetChanged();
        adapterSpVisitStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spVisitStatus.setAdapter(adapterSpVisitStatus);
        FillSpVisitStatus();
    }

    /**
     * Clearing before addAll means a repeat call replaces the entries instead of appending a
     * second set. The order is the same in both languages because the search sends the position: 0
     * All, 1 Active, 2 Ended, 3 Cancelled. Reordering these lines changes which status is
     * searched.
     */
    private void FillSpVisitStatus() {
        adapterSpVisitStatus.clear();
        List<String> lst = new ArrayList<>();
        if(isSpanish) {
            lst.add("Todas");
            lst.add("Activas");
            lst.add("Finalizadas");
            lst.add("Canceladas");
        }
        else{
            lst.add("All");
            lst.add("Active");
            lst.add("Ended");
            lst.add("Cancelled");
        }
        adapterSpVisitStatus.addAll(lst);
        spVisitStatus.setAdapter(adapterSpVisitStatus);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * From the form, Back behaves as usual and leaves the activity. From the results, it only
     * returns to the form and restores its title. The typed criteria are kept, so the user can
     * refine and search again.
     */
    @Override
    public void onBackPressed(){
        if(svCriteria.getVisibility() == View.VISIBLE)
            super.onBackPressed();
        else {
            setTitle(R.string.title_activity_search_visits);
            svCriteria.setVisibility(View.VISIBLE);
            llBrowseResult.setVisibility(View.GONE);
        }
    }
    /**
     * The toolbar arrow follows the same two states as Back. On the form it navigates up to the
     * parent activity. On the results it calls onBackPressed to return to the form. Returning true
     * marks the event handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            if(svCriteria.getVisibility() == View.VISIBLE){
                NavUtils.navigateUpFromSameTask(this);
            }
            else{
                onBackPressed();
            }
            result = true;
        }
        return result;
    }

    /**
     * dateField 0 targets txtDateFrom and any other value targets txtDateTo. It is kept in
     * mDateClicked because the picker callback runs later and reads the field, not this parameter.
     */
    private void ShowAndSelectDate(Integer dateField){
        this.mDateClicked = dateField;
        String sdt;
        if(dateField == 0){
            //YYYY/MM/DD
            sdt = this.txtDateFrom.getText().toString().trim();
        }
        else{
            //YYYY/MM/DD
            sdt =  this.txtDateTo.getText().toString().trim();
        }
        try{
            //YYYY/MM/DD
            SimpleDateFormat ss = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            Date dt = ss.parse(sdt);
            if (dt == null)
                dt = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(dt);
            // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects. The value
            // is passed through unchanged, with no plus or minus one.
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // The picker's monthOfYear is also zero-based and GregorianCalendar
                            // takes it as is. For example, year 2, month 0, day 1 formats as
                            // 0002/01/01. The target field comes from mDateClicked, set when the
                            // dialog opened.
                            GregorianCalendar gDate = new GregorianCalendar(year,
                                    monthOfYear,
                                    dayOfMonth);
                            Date d = gDate.getTime();
                            String sd = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(d);
                            if(mDateClicked == 0){
                                //YYYY/MM/DD
                                txtDateFrom.setText(sd);
                            }
                            else{
                                //YYYY/MM/DD
                                txtDateTo.setText(sd);
                            }
                        }
                    }, mYear, mMonth, mDay);
            // No future dates can be picked
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Resets the date range to today, so a search with no changes looks for the current
     * day only.
     */
    private void ClearCriteria(){
        // Today's date is written in the same yyyy/MM/dd form that ShowAndSelectDate parses and
        // the search receives.
        Date d = Calendar.getInstance().getTime();
        String sdCurrentDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(d);

        this.txtDateFrom.setText(sdCurrentDate);
        this.txtDateTo.setText(sdCurrentDate);
        // Position 0 is All in both label sets, so a cleared form does not filter by status.
        this.spVisitStatus.setSelection(0);

        this.txtVisitorName.setText("");
        this.txteMail.setText("");
        this.txtPhone.setText("");
        this.txtCompany.setText("");
        this.txtPersonVisited.setText("");
        this.txtFloor.setText("");
        this.txtDepartment.setText("");
        this.txtReasonForVisit.setText("");
        this.txtVehicleTag.setText("");
        this.txtBadgeNumber.setText("");
    }

    /**
     * Gathers every input, trimmed, into one criteria object. Dates go as their yyyy/MM/dd text
     * and status as the spinner position. Hidden groups still contribute their text, normally
     * empty.
     */
    private void SearchVisitTransactions(){
        SearchVisitCriteria criteria = new SearchVisitCriteria();

        criteria.setDateFrom(this.txtDateFrom.getText().toString().trim());
        criteria.setDateTo(this.txtDateTo.getText().toString().trim());
        criteria.setStatus(this.spVisitStatus.getSelectedItemPosition());

        criteria.setVisitorName(this.txtVisitorName.getText().toString().trim());
        criteria.setVisitorEmail(this.txteMail.getText().toString().trim());
        criteria.setVisitorPhone(this.txtPhone.getText().toString().trim());
        criteria.setVisitorCompany(this.txtCompany.getText().toString().trim());

        criteria.setPersonVisited(this.txtPersonVisited.getText().toString().trim());
        criteria.setFloor(this.txtFloor.getText().toString().trim());
        criteria.setDepartment(this.txtDepartment.getText().toString().trim());

        criteria.setReasonForVisit(this.txtReasonForVisit.getText().toString().trim());
        criteria.setVehicletag(this.txtVehicleTag.getText().toString().trim());
        criteria.setBadgeNumber(this.txtBadgeNumber.getText().toString().trim());

        // The listener decides what the user sees. onSuccess hands the list to ShowSearchResults.
        // onFailure has an empty body, so a failed search leaves the form as it was, with no
        // message.
        SearchVisitsAsync search = new SearchVisitsAsync(this, criteria, new OnSearchVisitsAsyncListener() {
            @Override
            public void onSuccess(List<Visit> visitList) {
                ShowSearchResults(visitList);
            }
            @Override
            public void onFailure(String message) {
            }
        });
        // Starts the search through SearchVisitsAsync. The activity only reacts through the
        // listener above.
        search.execute();
    }

    private void ShowSearchResults(List<Visit> visitList){
        // A new adapter is built for every search, so the previous results are replaced, not
        // merged.
        final SearchVisitsAdapter adapter = new SearchVisitsAdapter(this, visitList, new OnSearchVisitsAdapterItemClickListener() {
            @Override
            public void onItemClick(View itemView, Visit visit, int position) {
                // Opens the detail screen for the tapped visit, identified only by its ID under
                // the extra key VisitID.
                Intent intent = new Intent(getBaseContext(), VisitDetailActivity.class);
                intent.putExtra("VisitID", visit.getVisitID());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // The screen switches to the result pane only when there is at least one visit. An empty
        // list keeps the form visible, with its title, and shows an alert.
        if(visitList.size() > 0) {
            setTitle(R.string.title_activity_search_visits_result);
            llBrowseResult.setVisibility(View.VISIBLE);
            svCriteria.setVisibility(View.GONE);
        }
        else{
            setTitle(R.string.title_activity_search_visits);
            // Shows an untitled alert, since null is passed for the title, with the empty-search
            // message and a single OK button.
            AppUtils.ShowSimpleAlert(SearchVisitActivity.this, null, getResources().getString(R.string.label_search_empty), getResources().getString(R.string.label_button_ok));
        }
    }
}
