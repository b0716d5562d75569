package com.velvitor.visitorloge_book;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: Robolectric launches the manifest's launcher activity, and the texts
 * that the main screen shows are printed. Run by README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainRegistrationActivity main = TestSupport.startMain();
        // The class name comes from the launch intent, so it shows the activity that the manifest
        // sets as launcher.
        System.out.println("Started " + main.getIntent().getComponent().getClassName() + "; the main screen shows:");
        print(main.findViewById(R.id.fullscreen_content));
    }

    private static void print(View view) {
        // A hidden view is skipped together with all of its children.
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
