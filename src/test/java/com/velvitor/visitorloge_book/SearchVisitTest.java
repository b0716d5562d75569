/*
 * Tests visit search. Visits are written straight into the database with DBManager before the app
 * starts. The search screen is then opened from the admin entry and filled in with a date, status
 * and company. The first test follows a result into the detail screen and presses back. The second
 * checks that an empty search leaves the form showing.
 */
package com.velvitor.visitorloge_book;

import static com.velvitor.visitorloge_book.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SearchVisitTest {

    /**
     * Subtracts whole days but keeps the current time of day, so daysAgo(0) is now.
     */
    private static Date daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day.getTime();
    }

    /**
     * Every saved visit has the same first name and department and ends at the moment it started.
     * The status is stored as given.
     */
    private static void save(String lastname, String company, int status, Date dateIn) {
        Visit visit = new Visit();
        visit.setDateIn(dateIn);
        visit.setDateOut(dateIn);
        visit.setStatus(status);
        visit.setVisitorLastname(lastname);
        visit.setVisitorName("Ann");
        visit.setVisitorCompany(company);
        visit.setDepartment("Sales");
        // Each save opens and closes its own connection, so the row is written before the search
        // screen queries.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
        db.insertVisit(visit);
        db.close();
    }

    /** Picks the day of "date" in the date field's picker. */
    private static void pickDate(SearchVisitActivity screen, int field, Date date) {
        click(screen, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Calendar.MONTH and the picker's month are both zero-based, so the month passes through
        // unchanged; only the day is picked, not the time.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void findsEndedVisitsOfACompanyInADateRangeAndShowsOne() {
        // Five visits. Only the company's status-1 visits from yesterday on should match: today's
        // and yesterday's. The status-0 visit, the other company's visit and the one two days ago
        // are left out.
        save("Lee", "Acme", 1, daysAgo(0));
        save("Kim", "Acme", 0, daysAgo(0));
        save("Park", "Globex", 1, daysAgo(0));
        save("Cho", "Acme", 1, daysAgo(1));
        save("Han", "Acme", 1, daysAgo(2));
        MainRegistrationActivity main = startMain();
        SearchVisitActivity screen = openFromAdmin(main, R.string.title_activity_search_visits, SearchVisitActivity.class);

        // From date is yesterday; the spinner position below together with the company narrows the
        // list to two.
        pickDate(screen, R.id.txtDateFrom, daysAgo(1));
        ((Spinner) screen.findViewById(R.id.spVisitStatus)).setSelection(2);
        type(screen, R.id.txtCompany, "Acme");
        click(screen, R.id.btnSearch);

        // A search with results hides the criteria form.
        assertEquals(View.GONE, screen.findViewById(R.id.svCriteria).getVisibility());
        RecyclerView results = screen.findViewById(R.id.VisitList);
        assertEquals(2, results.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition only finds rows bound by a layout pass, so the list is
        // measured and laid out at a fixed 1000 by 1000 px first.
        results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1000, 1000);
        View first = results.findViewHolderForAdapterPosition(0).itemView;
        View second = results.findViewHolderForAdapterPosition(1).itemView;
        // Rows come out oldest first: yesterday's visit, then today's, each shown as last name,
        // comma, first name.
        assertEquals("Cho, Ann", ((TextView) first.findViewById(R.id.lblVisitorName)).getText().toString());
        assertEquals("Lee, Ann", ((TextView) second.findViewById(R.id.lblVisitorName)).getText().toString());
        assertEquals("Ended", ((TextView) second.findViewById(R.id.lblStatus)).getText().toString());

        // Tapping a row must start the detail screen for that visit.
        second.performClick();
        VisitDetailActivity detail = startNext(screen, VisitDetailActivity.class);
        LinearLayout fields = detail.findViewById(R.id.layout_visit_details);
        StringBuilder shown = new StringBuilder();
        // Joins the text of the detail layout's direct TextView children, one per line, so the
        // contains check needs the labelled fields to appear consecutively and in this order; the
        // joined text is also the failure message.
        for (int i = 0; i < fields.getChildCount(); i++)
            if (fields.getChildAt(i) instanceof TextView)
                shown.append(((TextView) fields.getChildAt(i)).getText()).append('\n');
        assertTrue(shown.toString(), shown.toString().contains("Status: Ended\nLast name: Lee\nName: Ann\nCompany: Acme\nDepartment: Sales\n"));

        // Back with results showing returns to the criteria form instead of closing the screen.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.svCriteria).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void searchWithNoMatchShowsAlertAndKeepsTheForm() {
        // One visit exists, yet a search with the form untouched must find nothing.
        save("Lee", "Acme", 1, daysAgo(1));
        MainRegistrationActivity main = startMain();
        SearchVisitActivity screen = openFromAdmin(main, R.string.title_activity_search_visits, SearchVisitActivity.class);

        click(screen, R.id.btnSearch);

        // The empty search shows an alert and keeps the form, with the result list hidden.
        assertEquals(screen.getString(R.string.label_search_empty), lastDialogMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.svCriteria).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llBrowseResult).getVisibility());
    }
}
