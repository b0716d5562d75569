package com.velvitor.visitorloge_book;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherShowsWelcomeWithCompanyName() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CompanyNameKey", "Acme").commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velvitor.visitorloge_book");
        MainRegistrationActivity main = (MainRegistrationActivity) Robolectric
                .buildActivity(MainRegistrationActivity.class, launch).setup().get();
        TextView title = main.findViewById(R.id.txtWelcomeTitle);
        assertEquals("Welcome\nAcme", title.getText().toString());
    }
}
