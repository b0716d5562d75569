package com.velvitor.visitorloge_book;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: Robolectric launches the manifest's launcher activity, and the texts
 * that the main screen shows are printed. Run by README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainRegistrationActivity main = (MainRegistrationActivity) Robolectric
                .buildActivity(MainRegistrationActivity.class, launch).setup().visible().get();
        System.out.println("Started " + launch.getComponent().getClassName() + "; the main screen shows:");
        print(main.findViewById(R.id.fullscreen_content));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i));
        }
    }
}
