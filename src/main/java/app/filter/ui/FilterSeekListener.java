/*
 * Turns seek bar progress into a two-digit hex intensity on FilterService and reapplies the color,
 * preparing the overlay first if needed. It then shows the overlay for user drags and hides it
 * otherwise. On release, the final progress is committed. Each service call is skipped while
 * serviceBinder is null.
 */
package app.filter.ui;

import android.widget.SeekBar;

import app.filter.common.SeekBarProgress;

import dev.technologies.eye.protection.FilterService;
import dev.technologies.eye.protection.MainActivity;

public class FilterSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public FilterSeekListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (activity.serviceBinder != null) {

            // Progress as a two-digit hex string
            String hex = Integer.toString(progress, 16);
            // Pads single digits, so progress 10 gives "a" and then "0a"; the two-digit form holds
            // for progress 0 to 255.
            FilterService.intensityHex = hex.length() == 1 ? "0" + hex : hex;
            if (!FilterService.overlayReady) {
                activity.serviceBinder.service.prepareOverlay();
            }
            activity.serviceBinder.service.applyColor();

        }

        // This check runs after the color update, so intensity is stored and applied even without
        // overlay permission; only show or hide is blocked.
        if (!activity.hasOverlayPermission()) {
            activity.createPermissionDialog().show();
            return;
        }
        if (activity.serviceBinder == null) return;

        // fromUser is true only for user drags, which show the overlay. Programmatic changes hide
        // it.
        if (fromUser) {
            activity.serviceBinder.service.showOverlay();
            activity.serviceBinder.service.updateNotification();
        } else {
            activity.serviceBinder.service.hideOverlay();
            activity.serviceBinder.service.updateNotification();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing, not used
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Committing only on release leaves intermediate drag values unsaved.
        SeekBarProgress.commit(activity, seekBar.getProgress());
        if (activity.serviceBinder != null){
            activity.serviceBinder.service.updateNotification();
        }
    }
}
