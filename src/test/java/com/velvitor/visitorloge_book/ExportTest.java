/*
 * Robolectric tests of exporting the visit log, from an admin screen, to a CSV file and picture
 * files on external storage. save stores a visit with a 48×64 picture, a date out 125 minutes
 * after date in, and a reason that contains quotes. statusesLeft lists the statuses still in the
 * database after an export. The first test checks the header, one quoted row, the picture files
 * and that only the status 1 visit is removed. The second checks the unmounted-storage error and a
 * date range that leaves out an older visit.
 */
package com.velvitor.visitorloge_book;

import static com.velvitor.visitorloge_book.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.velvitor.visitorloge_book.DataBase.DBManager;
import com.velvitor.visitorloge_book.DataObjects.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    private static void save(String lastname, int status, Date dateIn) {
        Visit visit = new Visit();
        visit.setDateIn(dateIn);
        // 125 minutes is 2 h 5 min, which the CSV shows as "2:05" in the dwell-time column.
        visit.setDateOut(new Date(dateIn.getTime() + 125 * 60000L));
        visit.setStatus(status);
        visit.setVisitorLastname(lastname);
        visit.setVisitorName("Ann");
        visit.setVisitorPicture(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        visit.setVisitorCompany("Acme");
        visit.setDepartment("Sales");
        // Quotes in the value test CSV escaping.
        visit.setReasonForVisit("Audit \"Q3\"");
        DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
        db.insertVisit(visit);
        db.close();
    }

    private static List<Integer> statusesLeft() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication()).open();
        List<Integer> statuses = new ArrayList<>();
        for (Visit visit : db.getAllVisits())
            statuses.add(visit.getStatus());
        db.close();
        return statuses;
    }

    private static File exportFolder() {
        return new File(Environment.getExternalStorageDirectory(), "VisitorLogEBook");
    }

    @Test
    public void exportsAllVisitsWithPicturesAndRemovesTheEndedOne() throws Exception {
        // Storage must report mounted, or the export fails as in the second test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Date dateIn = new Date(System.currentTimeMillis() - 3 * 3600000L);
        save("Lee", 0, dateIn);
        save("Kim", 1, dateIn);
        save("Park", 2, dateIn);
        MainRegistrationActivity main = startMain();
        DatabaseExportActivity screen = openFromAdmin(main, R.string.title_activity_export, DatabaseExportActivity.class);

        click(screen, R.id.btnExport);

        // The count is three, so visits of every status are exported.
        assertEquals("3 visits exported to " + exportFolder().getAbsolutePath(), lastDialogMessage());
        File[] csv = exportFolder().listFiles((dir, name) -> name.endsWith("_visits.csv"));
        assertEquals(1, csv.length);
        List<String> lines = Files.readAllLines(csv[0].toPath());
        // One header line plus one line per visit.
        assertEquals(4, lines.size());
        assertEquals("From,To,Dwell time,Status,Name,Picture,Company,Department,Reason for visit,", lines.get(0));
        // The name and the reason are quoted, as they hold a comma and quotes; the picture cell
        // names the file that the export wrote.
        String prefix = csv[0].getName().replace("_visits.csv", "");
        assertTrue(lines.get(2), lines.get(2).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d,\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d,2:05,Ended,"
                + "\"Kim, Ann\"," + prefix + "_VisPic_2\\.jpg,Acme,Sales,\"Audit \"\"Q3\"\"\","));
        for (int i = 1; i <= 3; i++)
            assertTrue(new File(exportFolder(), prefix + "_VisPic_" + i + ".jpg").length() > 0);

        List<Integer> left = statusesLeft();
        assertEquals(2, left.size());
        // Only the visit with status 1 was deleted; statuses 0 and 2 remain.
        assertTrue(left.contains(0) && left.contains(2));
    }

    @Test
    public void unmountedStorageFailsAndDateRangeLeavesOtherDaysOut() throws Exception {
        save("Lee", 1, new Date());
        save("Kim", 1, new Date(System.currentTimeMillis() - 3 * 24 * 3600000L));
        MainRegistrationActivity main = startMain();
        DatabaseExportActivity screen = openFromAdmin(main, R.string.title_activity_export, DatabaseExportActivity.class);

        // With no mounted storage, the export fails with the disk error and deletes nothing.
        click(screen, R.id.btnExport);
        assertEquals(screen.getString(R.string.label_external_disk_error), lastDialogMessage());
        assertEquals(2, statusesLeft().size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Choosing a date range shows the range controls; the default range is expected to leave
        // out the visit from three days ago.
        click(screen, R.id.rbExportDateRange);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_date_range).getVisibility());
        click(screen, R.id.btnExport);

        assertEquals("1 visits exported to " + exportFolder().getAbsolutePath(), lastDialogMessage());
        File[] csv = exportFolder().listFiles((dir, name) -> name.endsWith("_visits.csv"));
        List<String> lines = Files.readAllLines(csv[0].toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(1), lines.get(1).contains("Lee, Ann"));
        // The exported ended visit is removed; the older one, outside the range, is kept.
        assertEquals(1, statusesLeft().size());
    }
}
