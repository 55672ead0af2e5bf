/*
 * Dialog button handler that cancels its dialog and then finishes the Custom_Settings activity it
 * holds, so the button also closes that screen.
 */
package app.filter.ui;

import android.content.DialogInterface;

import dev.technologies.eye.protection.Custom_Settings;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final Custom_Settings settings;

    public CancelClickListener(Custom_Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        settings.finish();
    }
}
