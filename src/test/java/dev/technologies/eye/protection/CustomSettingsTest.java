/*
 * Robolectric tests of the settings screen. A preset pick recolours the running filter, switches
 * it on and survives a service restart. The last entry opens the colour picker, where OK saves and
 * applies and Cancel changes nothing. The missing-permission prompt behaves as on the main screen.
 * ColorWheelView maps touches and keeps its colour across save and restore.
 */
package dev.technologies.eye.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.filter.ui.ColorPickerDialog;
import app.filter.ui.ColorWheelView;

@RunWith(RobolectricTestRunner.class)
public class CustomSettingsTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE);
    }

    /** Opens Custom_Settings the way MainActivity's "+" does. */
    private static Custom_Settings openFromMain(boolean permission) {
        // The permission is granted while MainActivity starts so it runs normally, then set to the
        // requested value before the settings screen is built.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppStart.launch().get();
        main.findViewById(R.id.plusbtn).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        ShadowSettings.setCanDrawOverlays(permission);
        // Robolectric only records the started activity, so the test builds it from the recorded
        // intent.
        Custom_Settings settings = Robolectric.buildActivity(Custom_Settings.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private static int overlayColor() {
        return ((ColorDrawable) AppStart.overlay().getBackground()).getColor();
    }

    @Test
    public void withoutPermissionThePromptOpensThePermissionPageOrFinishes() {
        Custom_Settings settings = openFromMain(false);
        assertNull(settings.serviceBinder);
        AppStart.okOnPrompt(settings);

        // A second instance, built without an intent, shows a fresh prompt for the cancel path.
        AppStart.cancelOnPrompt(Robolectric.buildActivity(Custom_Settings.class).setup().get());
    }

    @Test
    public void presetRecoloursTheFilterAndSurvivesARestart() {
        Custom_Settings settings = openFromMain(true);
        // The first launch turned the filter on; this switches it off so the preset has to turn it
        // back on.
        settings.serviceBinder.getService().toggle();
        assertFalse(FilterService.filterActive);
        // Restoring the saved entry at creation opened no picker.
        assertNull(ShadowDialog.getLatestDialog());

        settings.colorSpinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertTrue(FilterService.filterActive);
        // The default intensity of 60 gives alpha 0x3C, and entry 2 supplies FFC800.
        assertEquals(0x3CFFC800, overlayColor());
        assertEquals(2, prefs().getInt("colorindex", 0));

        AppStart.stop();
        // The restarted service reloads colorstring in onCreate, so the overlay comes back in the
        // same colour.
        AppStart.launch();
        AppStart.service.get().toggle();
        assertEquals(0x3CFFC800, overlayColor());
        settings = Robolectric.buildActivity(Custom_Settings.class).setup().get();
        assertEquals(2, settings.colorSpinner.getSelectedItemPosition());

        // Restoring the selected entry before a listener is attached must not crash.
        MySpinner fresh = (MySpinner) LayoutInflater.from(settings).inflate(R.layout.activity_settings, null);
        fresh.setSelection(0);
        assertEquals(0, fresh.getSelectedItemPosition());
    }

    @Test
    public void lastEntryOpensThePickerWhoseOkSavesAndAppliesTheColour() {
        Custom_Settings settings = openFromMain(true);
        // Nothing is saved yet, so the picker opens on the first preset's colour; the filter is
        // already on from the first launch.
        settings.colorSpinner.setSelection(3);
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.colorWheel.setColor(0xFF00FF00);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, prefs().getInt("colorindex", 0));
        // The picked colour is stored as six lowercase hex digits with no alpha.
        assertEquals("00ff00", prefs().getString("colorstring", ""));
        assertEquals(0x3C00FF00, overlayColor());

        // Selecting the already selected entry again is expected to open a new picker on the saved
        // colour.
        settings.colorSpinner.setSelection(3);
        ColorPickerDialog again = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != picker);
        assertEquals(0xFF00FF00, again.colorWheel.getColor());
        again.colorWheel.setColor(0xFFFF0000);
        // Cancel after moving the wheel must leave both the stored colour and the shown colour as
        // they were.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(again.isShowing());
        assertEquals("00ff00", prefs().getString("colorstring", ""));
        assertEquals(0x3C00FF00, overlayColor());
    }

    @Test
    public void colorWheelMapsTouchesAndKeepsItsStateOverSaveAndRestore() {
        Context context = RuntimeEnvironment.getApplication();
        ColorWheelView wheel = new ColorWheelView(context);
        wheel.layout(0, 0, 400, 400); // centre 200, disc radius 116, ring 136..176
        // This point is 58 px right of centre, halfway to the disc edge at 116, so the expected
        // saturation is 0.5, with full value and hue 180 on that side.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 258, 200, 0));
        assertEquals(180f, wheel.hsv[0], 0.01f);
        assertEquals(0.5f, wheel.hsv[1], 0.01f);
        assertEquals(1f, wheel.hsv[2], 0.01f);

        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 356, 200, 0));
        assertEquals(0.5f, wheel.hsv[2], 0.01f);
        int chosen = wheel.getColor();
        // The same distance on the opposite side of the ring is expected to leave the colour
        // unchanged.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 44, 200, 0));
        assertEquals(chosen, wheel.getColor());

        Parcelable state = wheel.onSaveInstanceState();
        ColorWheelView restored = new ColorWheelView(context);
        // The view being restored was never laid out.
        restored.onRestoreInstanceState(state);
        assertEquals(chosen, restored.getColor());

        // A second size change redraws the ring for the new size only.
        wheel.layout(0, 0, 200, 200);
        RectF bounds = new RectF();
        wheel.huePath.computeBounds(bounds, true);
        // If the old ring were kept, the bounds would reach 200 + 176 = 376. The value 188 is
        // centre 100 plus 88, half the outer radius at half the size.
        assertEquals(188f, bounds.bottom, 0.5f);
    }
}
