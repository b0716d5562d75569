/*
 * Loads one visit from the database by the id in the launching intent and shows it read-only: the
 * two pictures at the top, then one text row per field, appended to a vertical layout in the order
 * of the calls. The database is opened only for that single read and closed at once, so the Visit
 * object carries everything the later steps use. Rows are built by AddField, which skips any field
 * whose show flag is false. Date in and status always appear, date out only for a visit whose
 * status is not 0, and each visitor field follows its flag and title in PreferenceHelper.
 */
package com.velvitor.visitorloge_book;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvitor.visitorloge_book.Adapters.SearchVisitsAdapter;
import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.Visit;
import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;

/**
 * One visit of the log, whose id is in int extra "VisitID": its dates, status, pictures and every
 * field that the settings show, each under its title.
 */
public class VisitDetailActivity extends AppCompatActivity {

    /**
     * Every row is added to this container, so it must be set in onCreate before the first
     * AddField call.
     */
    private LinearLayout layoutDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_detail);

        layoutDetails = findViewById(R.id.layout_visit_details);
        ImageView picVisitor = findViewById(R.id.picVisitor);
        ImageView picVehicle = findViewById(R.id.picVehicle);

        DBManager dbManager = new DBManager(this);
        dbManager.open();
        // Without a "VisitID" extra the id falls back to 0, and the visit is used below with no
        // null check.
        Visit visit = dbManager.getVisit(getIntent().getIntExtra("VisitID", 0));
        dbManager.close();

        // getVisit reads the pictures only when the settings show them.
        if (visit.getVisitorPicture() != null)
            picVisitor.setImageBitmap(visit.getVisitorPicture());
        else
            picVisitor.setVisibility(View.GONE);
        // GONE rather than INVISIBLE, so a missing picture takes no room in the layout.
        if (visit.getVehiclePicture() != null)
            picVehicle.setImageBitmap(visit.getVehiclePicture());
        else
            picVehicle.setVisibility(View.GONE);

        // Rows appear in call order, so the order of these calls is the order on screen; passing
        // true shows the row for every visit.
        AddField(true, getString(R.string.label_date_from), AppUtils.getDateTimeString(visit.getDateIn()));
        // An active visit has no time out yet.
        AddField(visit.getStatus() != 0, getString(R.string.label_date_to), AppUtils.getDateTimeString(visit.getDateOut()));
        // The status wording comes from the search list adapter's helper, so the detail screen and
        // the list name a status the same way.
        AddField(true, getString(R.string.label_form_visit_status_hint), SearchVisitsAdapter.getStatusText(this, visit.getStatus()));

        // Each "Required" flag is used here as the show flag, so a field the settings don't ask
        // for is left out even when the visit holds a value for it.
        AddField(PreferenceHelper.getVisitorLastnameRequired(), PreferenceHelper.getVisitorLastnameTitle(), visit.getVisitorLastname());
        AddField(PreferenceHelper.getVisitorNameRequired(), PreferenceHelper.getVisitorNameTitle(), visit.getVisitorName());
        AddField(PreferenceHelper.getVisitorTempRequired(), PreferenceHelper.getVisitorTempTitle(), visit.getVisitorTemp());
        AddField(PreferenceHelper.getVisitorEmailRequired(), PreferenceHelper.getVisitorEmailTitle(), visit.getVisitorEmail());
        AddField(PreferenceHelper.getVisitorPhoneRequired(), PreferenceHelper.getVisitorPhoneTitle(), visit.getVisitorPhone());
        AddField(PreferenceHelper.getVisitorCompanyRequired(), PreferenceHelper.getVisitorCompanyTitle(), visit.getVisitorCompany());
        AddField(PreferenceHelper.getPersonVisitedRequired(), PreferenceHelper.getPersonVisitedTitle(), visit.getPersonVisited());
        AddField(PreferenceHelper.getFloorRequired(), PreferenceHelper.getFloorTitle(), visit.getFloor());
        AddField(PreferenceHelper.getDepartmentRequired(), PreferenceHelper.getDepartmentTitle(), visit.getDepartment());
        AddField(PreferenceHelper.getReasonForVisitRequired(), PreferenceHelper.getReasonForVisitTitle(), visit.getReasonForVisit());
        AddField(PreferenceHelper.getVehicleTagRequired(), PreferenceHelper.getVehicleTagTitle(), visit.getVehicletag());
        AddField(PreferenceHelper.getBadgeNumberRequired(), PreferenceHelper.getBadgeNumberTitle(), visit.getBadgeNumber());
        AddField(PreferenceHelper.getCommentsRequired(), PreferenceHelper.getCommentsTitle(), visit.getComments());
    }

    /**
     * Adds nothing when shown is false, so a skipped field leaves no empty row behind.
     */
    private void AddField(boolean shown, String title, String value) {
        if (!shown)
            return;

        TextView row = new TextView(this);
        // The title is passed through a format resource, then a single space and the value are
        // appended; by string concatenation a null value shows as the text "null".
        row.setText(getString(R.string.label_field_title, title) + " " + value);
        // The single-argument setTextSize takes scaled pixels, so 18 follows the user's font size
        // setting.
        row.setTextSize(18);
        layoutDetails.addView(row);
    }
}
