/*
 * Runs the colour filter. onCreate loads the stored intensity and colour into the statics
 * intensityHex and colorHex. toggle adds the overlay window on first use and flips its visibility,
 * and applyColor repaints it from those two strings. Other classes, such as ColorSelectListener,
 * change these statics and then call into the live service. Each toggle or start reposts the
 * foreground notification, whose actions broadcast back to MyBroadcastReceiver.
 */
package dev.technologies.eye.protection;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Messenger;
import android.view.View;
import android.view.WindowManager;

import app.filter.common.SeekBarProgress;
import app.filter.ui.ThemeColors;

/**
 * Keeps a translucent full-screen colour overlay above other apps, with a foreground notification
 * that switches it and steps its intensity through MyBroadcastReceiver.
 */
public class FilterService extends Service {

    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "filter";

    /** The live service, or null when none runs. */
    public static FilterService instance = null;
    /**
     * True while the overlay is visible; showOverlay, hideOverlay and onDestroy keep it in step.
     */
    public static boolean filterActive = false;
    /**
     * True once overlayView is attached, so toggle builds the overlay only once and onDestroy
     * knows whether to remove it.
     */
    public static boolean overlayReady = false;
    /**
     * Read only while the overlay is built, so a change applies to the next overlay.
     */
    public static boolean disableTouchThrough = false;
    /** The overlay's alpha as two hex digits, from the 0..200 intensity. */
    public static String intensityHex;
    /** The overlay's colour as six hex digits, without '#'. */
    public static String colorHex;

    public Messenger clientMessenger;
    public View overlayView;

    public class LocalBinder extends Binder {
        public final FilterService service = FilterService.this;

        public FilterService getService() {
            return service;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Base 16 can give one digit: 100 gives "64", but 10 gives "a", padded to "0a" so the
        // alpha keeps two digits.
        String hex = Integer.toString(SeekBarProgress.load(this), 16);
        intensityHex = hex.length() == 1 ? "0" + hex : hex;
        colorHex = getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).getString("colorstring", ThemeColors.colors[0]);
        // Channels exist from Android O, and the channel builder in updateNotification needs this
        // one created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // toggle() posts the notification itself; otherwise it is posted here.
        if (intent != null && intent.getBooleanExtra("turn_on", false) && !filterActive) {
            toggle();
        } else {
            updateNotification();
        }
        // START_STICKY: a restart by the system brings a null intent, which takes the else branch
        // and only reposts the notification.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // removeView on a view never added would throw, hence the guard; the statics are then
        // reset so a later service starts without an overlay.
        if (overlayReady) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
        }
        overlayReady = false;
        filterActive = false;
        instance = null;
        super.onDestroy();
    }

    /** Adds the full-screen overlay window, hidden until showOverlay. */
    public void prepareOverlay() {
        // TYPE_APPLICATION_OVERLAY is required for such windows from Android O; TYPE_PHONE serves
        // older versions.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (!disableTouchThrough) {
            // Touches then pass through the overlay to the apps beneath it.
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, flags, PixelFormat.TRANSLUCENT);
        overlayView = new View(this);
        overlayView.setVisibility(View.GONE);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlayView, params);
        overlayReady = true;
        applyColor();
    }

    public void applyColor() {
        // Builds "#AARRGGBB": with intensity 100 and colorHex "000000" it parses "#64000000".
        // Needs overlayView from prepareOverlay.
        overlayView.setBackgroundColor(Color.parseColor("#" + intensityHex + colorHex));
    }

    public void showOverlay() {
        overlayView.setVisibility(View.VISIBLE);
        filterActive = true;
    }

    public void hideOverlay() {
        overlayView.setVisibility(View.GONE);
        filterActive = false;
    }

    public void toggle() {
        if (!overlayReady) {
            prepareOverlay();
        }
        if (filterActive) {
            hideOverlay();
        } else {
            showOverlay();
        }
        updateNotification();
    }

    /** Posts the foreground notification: the filter's state, its percent and three actions. */
    public void updateNotification() {
        // Integer division: a stored 87 shows 43%, 100 shows 50%.
        int percent = 100 * SeekBarProgress.load(this) / 200;
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.ic_menu_view)
                .setContentTitle(getString(R.string.app_name))
                .setContentText((filterActive ? "Filter on, " : "Filter off, ") + percent + "%")
                .setOngoing(true)
                .addAction(android.R.drawable.ic_menu_view, filterActive ? "Turn off" : "Turn on",
                        receiverIntent(0, "ACTION_SWTICH_FILTER", null))
                .addAction(android.R.drawable.ic_input_add, "+", receiverIntent(1, "ADJUST_INTENSITY", "add"))
                .addAction(android.R.drawable.ic_delete, "\u2212", receiverIntent(2, "ADJUST_INTENSITY", "minus"));
        // Calling startForeground again with the same id replaces the shown notification.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    public PendingIntent receiverIntent(int requestCode, String action, String intensity) {
        Intent intent = new Intent(this, MyBroadcastReceiver.class).setAction(action);
        if (intensity != null) {
            intent.putExtra("intensity", intensity);
        }
        // Extras don't count when PendingIntents are matched, so the two ADJUST_INTENSITY intents
        // need separate request codes, or FLAG_UPDATE_CURRENT would give both the last extra.
        return PendingIntent.getBroadcast(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
