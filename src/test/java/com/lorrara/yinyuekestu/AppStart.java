package com.lorrara.yinyuekestu;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start (README): `mvn -q test -Dtest=AppStart`. Not part of the default test run.
 * Starts the API stand-in, launches the launcher activity, idles the main looper for a bounded time,
 * then prints the screen's texts and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness harness = new AppHarness();
        harness.launch();
        // Runs for app.start.millis milliseconds, or 12000 when that system property is unset,
        // e.g. -Dapp.start.millis=5000.
        Activity top = harness.settle(Long.getLong("app.start.millis", 12000L));
        System.out.println("screen: " + top.getClass().getName());
        for (String text : AppHarness.texts(top)) {
            System.out.println("text: " + text);
        }
        File png = new File("target/app-start.png");
        // The path is relative to the working directory.
        AppHarness.screenshot(top, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
