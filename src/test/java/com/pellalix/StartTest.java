/*
 * Starts the app and checks that MainActivity is running with the runtime pointed at the entry URL
 * for this device, then prints the loading text.
 */
package com.pellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellalix.nativeaccess.DeviceTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start; the README's start command runs this test and prints what the app shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherEndsInMainActivityWithTheRuntimeInitialised() throws Exception {
        App game = App.start();
        assertEquals(game.activity, MainActivity.Get());
        // The URL ends with the device id, which is why it is built from DeviceTool.getUUID().
        assertEquals("https://cls.game-server.example/dev/entry.php?plat=dev&v=7111015&d=1110&device=" + DeviceTool.getUUID(),
                game.runtime().getUrl());
        // Waits out part of the splash so the loading view is on screen before it is read.
        Thread.sleep(1200);
        game.idle();
        android.widget.TextView progress = game.activity.findViewById(com.pellalix.lib.R.id.textView);
        assertTrue(progress.isShown());
        System.out.println("MainActivity shows the loading view: " + progress.getText());
    }
}
