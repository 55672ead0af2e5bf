/*
 * Dialog button handler that opens the overlay-permission screen for this package on Android M and
 * later, or the general settings screen before that. It launches through the held Custom_Settings
 * activity, then cancels the dialog and finishes that activity.
 */
package app.filter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import dev.technologies.eye.protection.Custom_Settings;

public class OverlayPermissionClickListener implements DialogInterface.OnClickListener {

    public final Custom_Settings settings;

    public OverlayPermissionClickListener(Custom_Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + settings.getPackageName()));
            settings.startActivityForResult(intent, 1234);
        } else {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            settings.startActivity(intent);
        }
        dialog.cancel();
        settings.finish();
    }
}
