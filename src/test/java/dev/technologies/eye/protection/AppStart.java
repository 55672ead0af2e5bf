/*
 * Test harness for starting the app under Robolectric. It builds one FilterService per test,
 * routes bindService to that instance's binder, launches MainActivity from the launcher intent,
 * then replays any service start the activity asked for. The other helpers find the overlay window
 * and drive the permission prompt. stop destroys the service and must run after each test, because
 * FilterService keeps its state in statics.
 */
package dev.technologies.eye.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Test helper: plays the host's part, which Robolectric leaves out, in starting the app. */
final class AppStart {

    /**
     * Every launch shares this until stop, so a second launch in one test meets the same service
     * and its overlay.
     */
    static ServiceController<FilterService> service;

    /** Launches MainActivity from the launcher entry; what it starts and binds is the real FilterService. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry is not MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(FilterService.class).create();
        }
        // Robolectric binds no real services; this makes bindService to FilterService deliver this
        // instance's LocalBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FilterService.class), service.get().onBind(null));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Robolectric only records startService, so replaying the recorded intent is what runs
        // onStartCommand, including any turn_on extra.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        // Runs posted work, such as onServiceConnected callbacks, before the caller asserts.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The overlay window that FilterService added, or null. */
    static View overlay() {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            // This matches only the type prepareOverlay uses from Android 8 on, so it needs a test
            // SDK at that level or above.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    /** Checks the overlay permission prompt that the activity shows, then presses its OK. */
    static void okOnPrompt(Activity activity) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.permission_dialog), shadowOf(prompt).getMessage().toString());
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals("package:dev.technologies.eye.protection", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    /** Presses CANCEL on the prompt that the activity shows: it finishes and opens nothing. */
    static void cancelOnPrompt(Activity activity) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    static void stop() {
        if (service != null) {
            // destroy runs onDestroy, which removes the overlay and resets the statics. Setting
            // the field to null makes the next launch build a fresh service.
            service.destroy();
            service = null;
        }
    }
}
