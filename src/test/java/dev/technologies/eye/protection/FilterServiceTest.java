/*
 * Robolectric tests that start the app through AppStart. They check the filter through the shared
 * statics, the overlay's layout parameters and background, and the last foreground notification.
 * Where a test needs the service, ShadowSettings grants the overlay permission. Each test stops
 * the app afterward so statics and overlay don't carry over.
 */
package dev.technologies.eye.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.filter.common.SeekBarProgress;

@RunWith(RobolectricTestRunner.class)
public class FilterServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppStart.stop();
    }

    /**
     * The background is the ColorDrawable set by setBackgroundColor in applyColor.
     */
    private static int overlayColor() {
        return ((ColorDrawable) AppStart.overlay().getBackground()).getColor();
    }

    private Notification notification() {
        return shadowOf(AppStart.service.get()).getLastForegroundNotification();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Sends the action's PendingIntent, then runs the main looper so MyBroadcastReceiver handles
     * it before the assertions.
     */
    private void fire(int action) throws Exception {
        notification().actions[action].actionIntent.send();
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x) {
        // One event at x, halfway down the view, with the given action and no meta state.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void firstLaunchStartsTheFilterAndLaterLaunchesLeaveIt() {
        ShadowSettings.setCanDrawOverlays(true);
        // With 100 stored, the alpha is 0x64, so the colour checked below is 0x64000000.
        SeekBarProgress.commit(app, 100);
        // No launch count is stored, so this is a first launch and the filter is expected on.
        ActivityController<MainActivity> main = AppStart.launch();
        assertTrue(main.get().serviceBinder != null);
        assertTrue(FilterService.filterActive);
        assertEquals(View.VISIBLE, AppStart.overlay().getVisibility());
        assertEquals(0x64000000, overlayColor());

        main.destroy();
        // Destroying MainActivity must unbind its service connection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(main.get().serviceConnection));
        AppStart.service.get().toggle();
        // After the filter is switched off, a later launch must not switch it back on.
        AppStart.launch();
        assertFalse(FilterService.filterActive);
    }

    @Test
    public void dragShowsTheOverlayAndReleaseStoresTheIntensity() {
        ShadowSettings.setCanDrawOverlays(true);
        // A stored launch count of 5 makes this a later launch, so no overlay exists until the
        // drag.
        app.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).edit().putInt("opentimecount", 5).commit();
        SeekBar seekBar = AppStart.launch().get().seekBar;
        assertNull(AppStart.overlay());

        float middle = seekBar.getWidth() / 2f;
        touch(seekBar, MotionEvent.ACTION_DOWN, middle);
        // The middle of the 0..200 bar gives 100, and the overlay must show while dragging.
        touch(seekBar, MotionEvent.ACTION_MOVE, middle);
        assertEquals(100, seekBar.getProgress());
        assertTrue(FilterService.filterActive);
        assertEquals(View.VISIBLE, AppStart.overlay().getVisibility());
        assertEquals(0x64000000, overlayColor());

        // Only the release stores the value; the notification then reads 100*100/200 = 50%.
        touch(seekBar, MotionEvent.ACTION_UP, middle);
        assertEquals(100, SeekBarProgress.load(app));
        assertTrue(text(notification()).contains("50%"));
    }

    @Test
    public void overlayPassesTouchesThroughAndToggles() {
        ShadowSettings.setCanDrawOverlays(true);
        AppStart.launch();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) AppStart.overlay().getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        // The default overlay fills the screen, never takes focus and lets touches through.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertTrue(text(notification()).startsWith("Filter on"));

        AppStart.service.get().toggle();
        assertEquals(View.GONE, AppStart.overlay().getVisibility());
        assertTrue(text(notification()).startsWith("Filter off"));
        AppStart.service.get().toggle();
        assertEquals(View.VISIBLE, AppStart.overlay().getVisibility());

        AppStart.stop();
        assertNull(AppStart.overlay());
        // With this preference set, the next overlay built must accept touches.
        app.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).edit().putBoolean("disabletouchthrough", true).commit();
        AppStart.launch();
        AppStart.service.get().toggle();
        params = (WindowManager.LayoutParams) AppStart.overlay().getLayoutParams();
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void notificationActionsSwitchAndStepTheIntensity() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SeekBarProgress.commit(app, 87);
        AppStart.launch();
        // Action 0 switches off the filter that the first launch switched on.
        fire(0);
        assertFalse(FilterService.filterActive);

        // Each row stores a value, fires + or −, and expects the new value, the filter on, and
        // half the value as the percent. So 87 goes to 100 with + and to 80 with −, while 200 and
        // 0 stay put.
        int[][] steps = { // action, stored before, stored after
                { 1, 87, 100 }, { 1, 200, 200 }, { 2, 87, 80 }, { 2, 0, 0 } };
        for (int[] step : steps) {
            SeekBarProgress.commit(app, step[1]);
            fire(step[0]);
            assertEquals(step[2], SeekBarProgress.load(app));
            assertTrue(FilterService.filterActive);
            assertTrue(text(notification()).contains((step[2] / 2) + "%"));
        }
        // The last row leaves intensity 0, so alpha "00" makes the whole colour zero.
        assertEquals(0x00000000, overlayColor());
    }

    @Test
    public void receiverDoesNothingWithoutLiveServiceOrExtra() {
        // Before launch no service runs, so neither broadcast may change anything; after launch,
        // ADJUST_INTENSITY without its extra must also leave 87.
        SeekBarProgress.commit(app, 87);
        new MyBroadcastReceiver().onReceive(app, new Intent("ADJUST_INTENSITY").putExtra("intensity", "add"));
        new MyBroadcastReceiver().onReceive(app, new Intent("ACTION_SWTICH_FILTER"));
        ShadowSettings.setCanDrawOverlays(true);
        AppStart.launch();
        new MyBroadcastReceiver().onReceive(app, new Intent("ADJUST_INTENSITY"));
        assertEquals(87, SeekBarProgress.load(app));
    }
}
