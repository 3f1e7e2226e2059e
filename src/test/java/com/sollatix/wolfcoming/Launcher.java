/*
 * Finds the activity the package declares for the home screen, builds that class under Robolectric
 * with the same launch intent, and drives it to the resumed state. Then it reads the first view in
 * the content frame and the latest alert dialog, and prints what it finds.
 */
package com.sollatix.wolfcoming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the home screen does and prints what is on screen: mvn test -Dtest=Launcher.
 * A start, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This call returns null when no activity in the package answers the home-screen launch,
        // and the next line would then throw.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.sollatix.wolfcoming");
        // The launcher is known only by its class name, so it is loaded by name; asSubclass throws
        // if that class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is handed over so that the activity's getIntent returns what the home
        // screen would send.
        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("on screen: " + activity.getClass().getName()
                + ", content view " + content.getChildAt(0).getClass().getName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // When no dialog was ever built, getLatestAlertDialog returns null, so only the activity
        // line is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle()
                    + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
                    + "] [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        }
    }
}
