/*
 * Robolectric tests of the check-out screen: finding active visits by name or by badge, checking
 * one out with its row button, a confirmation that spans a pause, and empty or unmatched searches.
 * save writes visits straight into the database with a chosen status, and read fetches them back,
 * so results are checked on stored status and dates. The helpers are called in order: search opens
 * the screen and runs one query, tapFoundVisit presses the button of the single result, and
 * thanksAndClose waits through the delay and the thanks dialog.
 */
package com.velvitor.visitorloge_book;

import static com.velvitor.visitorloge_book.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {

    /**
     * Date out starts equal to date in, so any later change shows that a check-out wrote a new
     * time. Returns the id from insertVisit.
     */
    private static long save(String lastname, String badge, int status) {
        Visit visit = new Visit();
        visit.setDateIn(new Date());
        visit.setDateOut(visit.getDateIn());
        visit.setStatus(status);
        visit.setVisitorLastname(lastname);
        visit.setVisitorName("Ann");
        visit.setVisitorCompany("Acme");
        visit.setBadgeNumber(badge);
        DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
        long id = db.insertVisit(visit);
        db.close();
        return id;
    }

    private static Visit read(long id) {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
        // The id is narrowed to int because getVisit takes an int.
        Visit visit = db.getVisit((int) id);
        db.close();
        return visit;
    }

    private static CheckOutActivity search(MainRegistrationActivity main, int field, String text) {
        click(main, R.id.btnCheckOut);
        CheckOutActivity screen = startNext(main, CheckOutActivity.class);
        type(screen, field, text);
        click(screen, R.id.btnSearch);
        return screen;
    }

    /** Taps the check-out button of the only visit that the search found. */
    private static void tapFoundVisit(CheckOutActivity screen) {
        RecyclerView list = screen.findViewById(R.id.VisitTransactionExitList);
        assertEquals(1, list.getAdapter().getItemCount());
        // A layout pass at 1000×1000 px makes the RecyclerView bind its first row; without it,
        // findViewHolderForAdapterPosition would find no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnCheckOut).performClick();
    }

    /** Checks out the only visit that the search found, as its row's button does. */
    private static void checkOutFoundVisit(CheckOutActivity screen) {
        tapFoundVisit(screen);
        thanksAndClose(screen);
    }

    /** The check-out's delay passes, then its thanks, and the screen closes with RESULT_OK. */
    private static void thanksAndClose(CheckOutActivity screen) {
        // After a 1000 ms delay the thanks dialog is up; 2000 ms later the screen has finished
        // with RESULT_OK.
        idleFor(1000);
        assertEquals(screen.getString(R.string.label_thanks_for_ckeck_out),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lblThanksMessage)).getText().toString());
        idleFor(2000);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void checksOutOneVisitByNameAndOneByBadge() {
        // The badge field is turned on, so the badge search works and the instructions mention the
        // badge.
        prefs().edit().putBoolean("BadgeNumberRequiredKey", true).commit();
        long lee = save("Lee", "B1", 0);
        long kim = save("Kim", "B2", 0);
        // An ended visit shares the last name searched below; tapFoundVisit expects one result, so
        // ended visits must not be found.
        long ended = save("Lee", "B3", 1);
        MainRegistrationActivity main = startMain();

        CheckOutActivity screen = search(main, R.id.txtVisitorName, "Lee");
        assertEquals("Enter your badge number or your name to check out.",
                ((TextView) screen.findViewById(R.id.lblInstructions)).getText().toString());
        checkOutFoundVisit(screen);

        checkOutFoundVisit(search(main, R.id.txtBadgeNumber, "B2"));

        assertEquals(Integer.valueOf(1), read(lee).getStatus());
        assertEquals(Integer.valueOf(1), read(kim).getStatus());
        assertNotNull(read(kim).getDateOut());
        assertTrue(read(kim).getDateOut().getTime() >= read(kim).getDateIn().getTime());
        // The ended visit is untouched: its date out still equals its date in.
        assertEquals(read(ended).getDateIn(), read(ended).getDateOut());
    }

    @Test
    public void checkOutConfirmedJustBeforeAPauseIsWrittenAfterTheResume() {
        long lee = save("Lee", "B1", 0);
        MainRegistrationActivity main = startMain();
        click(main, R.id.btnCheckOut);
        ActivityController<CheckOutActivity> screen = Robolectric.buildActivity(CheckOutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        type(screen.get(), R.id.txtVisitorName, "Lee");
        click(screen.get(), R.id.btnSearch);
        tapFoundVisit(screen.get());

        // The screen is left half a second after the confirmation, and returned to later.
        idleFor(500);
        // The screen is paused 500 ms after the tap and resumed after another 1000 ms; the thanks
        // sequence and the status change are still expected after the resume.
        screen.pause();
        idleFor(1000);
        screen.resume();
        thanksAndClose(screen.get());
        assertEquals(Integer.valueOf(1), read(lee).getStatus());
    }

    @Test
    public void emptySearchIsRefusedAndNoMatchShowsTheEmptyView() {
        save("Lee", "B1", 1);
        MainRegistrationActivity main = startMain();

        // Two spaces count as an empty search, so the input is judged after trimming.
        CheckOutActivity screen = search(main, R.id.txtVisitorName, "  ");
        assertEquals(screen.getString(R.string.label_provide_search_data), lastDialogMessage());

        type(screen, R.id.txtVisitorName, "Lee");
        click(screen, R.id.btnSearch);
        // The only visit with this name has ended, so the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lblEmptyView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.VisitTransactionExitList).getVisibility());
    }
}
