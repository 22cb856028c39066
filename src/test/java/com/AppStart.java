package com;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app in its host, Robolectric, against the cloud stand-in,
 * from the manifest's launcher activity until SplashActivity hands over to MainActivity, and prints
 * the activity reached and its visible texts. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity main = launchToMain();
        System.out.println("Activity reached: " + main.getClass().getName());
        for (String text : texts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
