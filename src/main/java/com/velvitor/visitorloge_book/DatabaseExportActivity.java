/*
 * Builds export settings (all records or a date range, and whether to delete exported records) and
 * runs ExportDatabaseAsync with them. Both date fields start at today in yyyy/MM/dd form. Tapping
 * one opens a date picker, and mDateClicked records which field receives the chosen date. The two
 * radio buttons show or hide the date range section. While the export runs, the button is hidden
 * and a progress bar takes its place; the done or failure callback shows an alert and swaps them
 * back.
 */
package com.velvitor.visitorloge_book;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velvitor.visitorloge_book.Asyncs.ExportDatabaseAsync;
import com.velvitor.visitorloge_book.Asyncs.OnExportDoneAsynListener;
import com.velvitor.visitorloge_book.Asyncs.OnExportProgressAsynListener;
import com.velvitor.visitorloge_book.DataObjects.ExportDatabaseCriteria;
import com.velvitor.visitorloge_book.Util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatabaseExportActivity extends AppCompatActivity {

    private RadioButton rbExportAll;
    private LinearLayout layout_date_range;
    private TextView txtDateFrom;
    private TextView txtDateTo;
    private CheckBox chkRemoveExportedRecords;
    private Button btnExport;
    private ProgressBar progressBar;
    /**
     * Set by ShowAndSelectDate and read later in the picker callback; null until a date field is
     * first tapped.
     */
    private Integer mDateClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database_export);

        //region: ACTIONBAR
        ActionBar bar = getSupportActionBar();
        if (bar!=null){
            bar.setDisplayHomeAsUpEnabled(true);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //endregion

        //region: FIND CONTROLS
        rbExportAll = findViewById(R.id.rbExportAll);
        RadioButton rbExportDateRange = findViewById(R.id.rbExportDateRange);
        layout_date_range = findViewById(R.id.layout_date_range);
        txtDateFrom = findViewById(R.id.txtDateFrom);
        txtDateTo = findViewById(R.id.txtDateTo);
        chkRemoveExportedRecords = findViewById(R.id.chkRemoveExportedRecords);
        btnExport = findViewById(R.id.btnExport);
        progressBar = findViewById(R.id.progressBar);
        //endregion

        //region: EVENT LISTENERS
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //start export proces
                ExportVisits();
            }
        });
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
        //endregion

        //region: INITIALIZE FORM VALUES
        //set default values for date controls
        Date dt = Calendar.getInstance().getTime();
        // Locale.US keeps the pattern's digits the same on every device. The same pattern parses
        // the text in ShowAndSelectDate and formats the picked date, so field text survives the
        // round trip.
        SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        String strDt = simpleDateFormatter.format(dt);
        txtDateFrom.setText(strDt);
        txtDateTo.setText(strDt);
        // Defaults are: export all records, delete exported records, and date range section hidden
        // to match.
        rbExportAll.setChecked(true);
        rbExportDateRange.setChecked(false);
        chkRemoveExportedRecords.setChecked(true);
        layout_date_range.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        //endregion
    }

    /**
     * Seeds the picker with the date already in the tapped field. Any exception is printed and no
     * picker opens.
     */
    private void ShowAndSelectDate(Integer dateField)  {

        // Get Current Date
        Date d = new Date();
        mDateClicked = dateField; // remember which date field was clicked (0 = from, 1 = to)
        String strDt;

        //Parse date fields...
        //set from date
        if (dateField == 0){
            strDt = txtDateFrom.getText().toString().trim();
        }
        else{
            strDt = txtDateTo.getText().toString().trim();
        }
        //Parse currentDate
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
            // Text that does not start with a yyyy/MM/dd date makes parse throw ParseException,
            // which lands in the catch below.
            d=sdf.parse(strDt);
            //Check if parse succesful
            if(d == null){
                //parse failed, set currentDate as selected date
                d = new Date();
            }
            Calendar c = Calendar.getInstance();
            c.setTime(d);

            int mYear = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, the same as DatePickerDialog's month argument, so
            // it is passed on unchanged.
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    //Do something with the date chosen by the user
                    Date result = new GregorianCalendar(year, monthOfYear,dayOfMonth).getTime();
                    SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
                    String strDt = simpleDateFormatter.format(result);

                    //set clicked item
                    if (mDateClicked.intValue()== 0){
                        txtDateFrom.setText(strDt);
                    }
                    else{
                        txtDateTo.setText(strDt);
                    }
                }
            }, mYear, mMonth, mDay);
            //set maximum date
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the clicked button is now checked: export-all hides the date range section
     * and date-range shows it.
     */
    public void onRadioButtonClicked(View view) {

        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.rbExportAll:
                if (checked)
                    layout_date_range.setVisibility(View.GONE);
                break;
            case R.id.rbExportDateRange:
                if (checked)
                    layout_date_range.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hides the button and shows the progress bar, then builds the criteria and starts the
     * background export. The date texts are sent even for export-all. The two export flags are
     * always set as opposites, so exactly one is true.
     */
    private void ExportVisits(){

        //initialize progressBar
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // With the button hidden, a second export cannot be started. Both callbacks below show it
        // again.
        btnExport.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        //configure export criteria
        ExportDatabaseCriteria exportCriteria = new ExportDatabaseCriteria();
        exportCriteria.setDateFrom(txtDateFrom.getText().toString().trim());
        exportCriteria.setDateTo(txtDateTo.getText().toString().trim());
        if (rbExportAll.isChecked()){
            exportCriteria.setExportAllRecords(true);
            exportCriteria.setExportByDateRange(false);
        }
        else{
            exportCriteria.setExportAllRecords(false);
            exportCriteria.setExportByDateRange(true);
        }
        exportCriteria.setDeleteExportedRecords(chkRemoveExportedRecords.isChecked());

        //start Export Visits Async Task
        ExportDatabaseAsync exportDatabaseAsync = new ExportDatabaseAsync(this, exportCriteria,
        new OnExportProgressAsynListener() {
            @Override
            public void Progress(Integer currentItem, Integer totalItems) {
                // The maximum is reset on each callback, so the bar shows currentItem out of
                // totalItems; for example, item 3 of 12 fills a quarter of it.
                progressBar.setMax(totalItems);
                progressBar.setProgress(currentItem);
            }
        },
        new OnExportDoneAsynListener() {
            @Override
            public void onExportDone(Integer nrExportedItems ,String exportResultMessage) {
                // The message string is filled with the exported count and the task's result text.
                AppUtils.ShowSimpleAlert(DatabaseExportActivity.this,
                        getResources().getString(R.string.label_export_done),
                        getString(R.string.label_export_done_messages,nrExportedItems,exportResultMessage),
                        getResources().getString(R.string.label_button_ok));
                btnExport.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String ErrorMessage) {
                AppUtils.ShowSimpleAlert(DatabaseExportActivity.this,
                        getResources().getString(R.string.label_export_error),
                        ErrorMessage,
                    getResources().getString(R.string.label_button_ok));
                btnExport.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Starts the background export; progress and the final result arrive through the listeners
        // above.
        exportDatabaseAsync.execute();
    }
}
