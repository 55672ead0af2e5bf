/*
 * Runs the app once on the Robolectric host as a manual check, with no assertions of its own
 * beyond those in AppStart. It launches MainActivity, prints the visible view tree, saves PNG
 * screenshots, and reports the permission dialog when one shows. When the service has added its
 * overlay, it also reports the overlay's visibility, colour and notification. The overlay system
 * property picks which start path is seen.
 */
package dev.technologies.eye.protection;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app's start on the Robolectric host: `mvn -B test -Dtest=StartApp` launches MainActivity as
 * the launcher does, prints what the screen shows and writes target/main-screen.png. The overlay
 * permission is the user's to give: add -Doverlay=granted to start with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void start() throws IOException {
        // Any other value, or none, leaves the permission denied, so the launch shows the prompt.
        ShadowSettings.setCanDrawOverlays("granted".equals(System.getProperty("overlay")));
        MainActivity main = AppStart.launch().get();
        System.out.println("== Main screen");
        print(main.getWindow().getDecorView(), "  ");
        screenshot(main.getWindow().getDecorView(), "target/main-screen.png");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog is null when no dialog was created, and a dismissed one is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog: " + shadowOf(dialog).getMessage());
            System.out.println("  [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
            screenshot(dialog.getWindow().getDecorView(), "target/permission-dialog.png");
        }
        // overlayReady stays false until prepareOverlay has run, and AppStart.overlay would then
        // return null.
        if (FilterService.instance != null && FilterService.overlayReady) {
            View overlay = AppStart.overlay();
            // %08X prints the ARGB colour with leading zeros kept, so 0x64000000 shows as
            // 64000000.
            System.out.printf("== Filter overlay: %s, colour #%08X%n",
                    overlay.getVisibility() == View.VISIBLE ? "shown" : "hidden",
                    ((ColorDrawable) overlay.getBackground()).getColor());
            Notification notification = shadowOf(FilterService.instance).getLastForegroundNotification();
            System.out.println("== Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (Notification.Action action : notification.actions) {
                System.out.println("  [" + action.title + "]");
            }
        }
        System.out.println("Screenshots under target/");
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews and print their label, and a SeekBar is a ProgressBar that prints
        // progress of max. These leaf checks come before ViewGroup, so a spinner prints its
        // selection rather than its children.
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": " + bar.getProgress() + " of " + bar.getMax());
        } else if (view instanceof AbsSpinner) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((AbsSpinner) view).getSelectedItem());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(View view, String path) throws IOException {
        // The bitmap takes the laid-out size; under the NATIVE graphics mode, draw renders real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
