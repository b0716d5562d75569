/*
 * Hosts a PreferenceFragment built from pref_main and returns a result to whatever started it. The
 * result is set to RESULT_OK with an empty intent at creation; CloseApp replaces it with one
 * carrying CloseAppFlag and then finishes. Picking a logo goes through the PickLogoIntent
 * launcher: the fragment starts it, and its callback saves the image with BitmapUtils and then
 * updates the fragment's custom-logo switch. That is why the activity keeps a reference to the
 * fragment shown on screen.
 */
package com.velvitor.visitorloge_book;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.BitmapUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;

/**
 * The admin screen: the settings of R.xml.pref_main, and the entries to the visit search, the
 * export and the premium screens (intents in the XML) and to close the app. It always ends with
 * RESULT_OK, so the main screen reloads its settings; "CloseAppFlag" true asks it to close the app.
 */
public class MainAdminActivity extends AppCompatActivity {

    /**
     * Set in onCreate for both a fresh and a restored activity; the picker callback reads it to
     * reach the switch.
     */
    private SettingsFragment settingsFragment;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity is started; registering later throws IllegalStateException.
     */
    private ActivityResultLauncher<String> PickLogoIntent = registerForActivityResult(new ActivityResultContracts.GetContent(),
        new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri image) {
                // No image when the picker was left without a choice.
                if (image == null)
                    return;

                // Both a false return and any exception lead to the same alert below.
                boolean saved;
                try {
                    saved = BitmapUtils.SaveLogoToInternalStorage(MainAdminActivity.this, image);
                } catch (Exception ex) {
                    saved = false;
                }

                // SaveLogoToInternalStorage has just stored UseCustomLogo as true, so the switch
                // on screen is set from that stored value to match it.
                if (saved) {
                    ((SwitchPreference) settingsFragment.findPreference("UseCustomLogoKey"))
                            .setChecked(PreferenceHelper.getUseCustomLogo());
                } else {
                    // Passing null for the title gives an alert with a message and a single OK
                    // button.
                    AppUtils.ShowSimpleAlert(MainAdminActivity.this, null,
                            getString(R.string.label_logo_error), getString(R.string.label_button_ok));
                }
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set at once, so leaving by Back still returns RESULT_OK, without CloseAppFlag.
        setResult(RESULT_OK, new Intent());

        // After recreation the framework restores the fragment, so it is looked up instead of
        // being made again, and the callback reaches the instance that is on screen.
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        } else {
            settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    /**
     * Replaces the result set in onCreate, so the caller receives CloseAppFlag true.
     */
    private void CloseApp() {
        Intent data = new Intent();
        data.putExtra("CloseAppFlag", true);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Static so the framework can recreate it through its no-argument constructor.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_main);

            // The key must exist in pref_main, or findPreference returns null and this throws.
            findPreference("CompanyLogoFilenameKey").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((MainAdminActivity) getActivity()).PickLogoIntent.launch("image/*");
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            // Must also be a key in pref_main; the cast works only while this fragment sits in
            // MainAdminActivity.
            findPreference("CloseAppKey").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((MainAdminActivity) getActivity()).CloseApp();
                    return true;
                }
            });
        }
    }
}
