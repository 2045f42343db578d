package com.brimenia.setregistry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test run): launches the manifest's launcher
 * activity against the local server, follows the screens the app routes to until one stays, and
 * prints what it shows. -Dlaunch.signedIn=true starts as the seeded member with a stored token.
 */
public class LaunchApp extends AppTest {
    @Test
    public void launchApp() {
        if (Boolean.getBoolean("launch.signedIn")) {
            signIn("tok-ada-101");
        }
        Activity screen = launch();
        for (int i = 0; i < 5; i++) {
            Activity current = screen;
            Intent[] started = new Intent[1];
            try {
                idleUntil(() -> (started[0] = shadowOf(current).getNextStartedActivity()) != null, 5000);
            } catch (AssertionError stays) {
                break;
            }
            System.out.println("-> " + started[0].getComponent().getShortClassName());
            screen = start(started[0]);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
