/*
 * Robolectric tests of MainActivity through AppStart. They cover the slider's range and stored
 * position, the launch count and uuid kept in MY_SETTING, the permission prompt, and the taps that
 * close the screen or open Custom_Settings.
 */
package dev.technologies.eye.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import app.filter.common.SeekBarProgress;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE);
    }

    @Test
    public void mainScreenCountsLaunchesKeepsFirstTimeAndShowsStoredIntensity() {
        ShadowSettings.setCanDrawOverlays(true);
        SeekBarProgress.commit(RuntimeEnvironment.getApplication(), 120);
        MainActivity main = AppStart.launch().get();
        // The slider spans 0..200 and starts on the stored 120.
        assertEquals(200, main.seekBar.getMax());
        assertEquals(120, main.seekBar.getProgress());
        // Each launch raises opentimecount by one; the uuid is written on the first launch and
        // kept afterward.
        assertEquals(1, prefs().getInt("opentimecount", 0));
        String firstLaunch = prefs().getString("uuid", "");
        assertFalse(firstLaunch.isEmpty());

        AppStart.launch();
        assertEquals(2, prefs().getInt("opentimecount", 0));
        assertEquals(firstLaunch, prefs().getString("uuid", ""));
    }

    @Test
    public void withoutPermissionThePromptOpensThePermissionPageOrFinishes() {
        // No overlay permission is granted here, so each launch shows the prompt; AppStart answers
        // OK on the first and Cancel on the second.
        AppStart.okOnPrompt(AppStart.launch().get());

        AppStart.cancelOnPrompt(AppStart.launch().get());
    }

    @Test
    public void backgroundTapClosesTheScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppStart.launch().get();
        main.findViewById(R.id.parent_layout).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void plusOpensSettingsAndFinishes() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppStart.launch().get();
        main.findViewById(R.id.plusbtn).performClick();
        // Plus must start Custom_Settings and finish this screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Custom_Settings.class.getName(), opened.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
