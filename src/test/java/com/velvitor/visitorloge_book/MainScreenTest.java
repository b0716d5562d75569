/*
 * Checks that the launcher screen's welcome title is the greeting and the stored company name on
 * two lines, by writing that setting before the app starts.
 */
package com.velvitor.visitorloge_book;

import static com.velvitor.visitorloge_book.TestSupport.prefs;
import static com.velvitor.visitorloge_book.TestSupport.startMain;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherShowsWelcomeWithCompanyName() {
        // commit() writes synchronously, so the name is stored before startMain creates the
        // activity.
        prefs().edit().putString("CompanyNameKey", "Acme").commit();

        MainRegistrationActivity main = startMain();

        TextView title = main.findViewById(R.id.txtWelcomeTitle);
        assertEquals("Welcome\nAcme", title.getText().toString());
    }
}
