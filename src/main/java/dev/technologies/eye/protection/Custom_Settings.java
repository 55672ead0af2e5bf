/*
 * Shows the colour spinner on the saved index and hands picks to ColorSelectListener. It binds
 * FilterService only when overlays may be drawn; otherwise it asks for the permission in a dialog
 * that can't be dismissed. serviceBinder stays null until the connection arrives, and the listener
 * checks it. A pick made before binding or after a disconnect therefore changes only the stored
 * colour.
 */
package dev.technologies.eye.protection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import app.filter.ui.CancelClickListener;
import app.filter.ui.ColorSelectListener;
import app.filter.ui.OverlayPermissionClickListener;

/**
 * Settings screen: the filter colour, chosen from R.array.color_array or with the colour picker.
 * It binds FilterService so a choice recolours the running filter.
 */
public class Custom_Settings extends Activity {

    /**
     * Set by serviceConnection and read by ColorSelectListener to reach the running service.
     */
    public FilterService.LocalBinder serviceBinder = null;
    /**
     * Records that bindService was called, so onDestroy unbinds only a bound connection; unbinding
     * one never bound throws IllegalArgumentException.
     */
    public boolean serviceBound = false;
    public MySpinner colorSpinner;

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceBinder = (FilterService.LocalBinder) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBinder = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        colorSpinner = findViewById(R.id.color_spinner);
        // Selected without animation before the listener is set, so opening the screen applies
        // nothing and opens no picker.
        colorSpinner.setSelection(getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).getInt("colorindex", 0), false);
        colorSpinner.setOnItemSelectedListener(new ColorSelectListener(this));

        // Before Android M the overlay permission comes with install, so canDrawOverlays is only
        // asked on M and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            serviceBound = true;
            // BIND_AUTO_CREATE creates the service if none runs, so its onCreate loads the stored
            // intensity and colour before the first pick arrives.
            bindService(new Intent(this, FilterService.class), serviceConnection, BIND_AUTO_CREATE);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.permission_dialog))
                    .setCancelable(false)
                    .setNegativeButton("CANCEL", new CancelClickListener(this))
                    .setPositiveButton("OK", new OverlayPermissionClickListener(this))
                    .create().show();
        }
    }

    @Override
    public void onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }
}
