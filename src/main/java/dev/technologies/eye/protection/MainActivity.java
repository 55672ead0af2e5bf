/*
 * Main screen with an intensity seek bar that starts and binds FilterService once overlay
 * permission is granted. onCreate wires the views, loads the saved intensity into a 0–200 bar,
 * counts launches in MY_SETTING and writes a uuid if none is stored. onResume, guarded by
 * serviceStarted, either starts and binds the service or shows a permission dialog. The connection
 * gives the service a Messenger so it can push intensity back to the bar, and onDestroy unbinds.
 * Tapping the background closes the screen, and the plus button switches to Custom_Settings.
 */
package dev.technologies.eye.protection;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.filter.common.SeekBarProgress;
import app.filter.ui.FilterSeekListener;

import com.google.android.gms.ads.AdView;

import d.b.b.a.a.e_2;
import d.b.b.a.a.x.b_2;
import d.b.b.a.a.x.c_2;
import d.b.b.a.e.a.em2;

public class MainActivity extends Activity {

    public RelativeLayout parentLayout;
    public Button plusButton;
    public LinearLayout bannerLayout;
    public SeekBar seekBar;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    public FilterService.LocalBinder serviceBinder = null;
    /**
     * A boxed Boolean set in onCreate. onResume and onDestroy unbox it, which relies on onCreate
     * running first.
     */
    public Boolean serviceStarted;
    public int openTimeCount;
    public AdView adView;

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceBinder = (FilterService.LocalBinder) binder;
            // Built inside onServiceConnected, which Android calls on the main thread, so
            // handleMessage can touch the seek bar.
            Handler clientHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Only message code 1 whose data holds both percent and intensity moves the
                    // bar, and only intensity is used.
                    if (msg.what != 1) {
                        return;
                    }
                    Bundle data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    if (!data.containsKey("percent")) {
                        return;
                    }
                    if (!data.containsKey("intensity")) {
                        return;
                    }

                    int intensity = data.getInt("intensity");

                    seekBar.setProgress(intensity);
                }

            };

            // The service sends its intensity updates to this activity through the Messenger
            // stored here.
            serviceBinder.getService().clientMessenger = new Messenger(clientHandler);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBinder = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        parentLayout = findViewById(R.id.parent_layout);
        bannerLayout = findViewById(R.id.banner_layout);
        seekBar = findViewById(R.id.myseek);
        plusButton = findViewById(R.id.plusbtn);
        adView = findViewById(R.id.adView);

        c_2 listener = new c_2() {
            @Override
            public void a (b_2 status) {}
        };

        em2.f().c(this, null, listener);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // The banner area is shown only when there is an active, connected network.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            bannerLayout.setVisibility(View.VISIBLE);
            e_2.a builder = new e_2.a();
            e_2 request = new e_2(builder);
            adView.a(request);
        }

        serviceStarted = false;

        int intensity = SeekBarProgress.load(this);
        // The 0–200 range matches the scale MyBroadcastReceiver uses when it steps intensity.
        seekBar.setMax(200);
        seekBar.setProgress(intensity);

        // The static flag is read here, before onResume starts the service.
        FilterService.disableTouchThrough = getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).getBoolean("disabletouchthrough", false);
        seekBar.setOnSeekBarChangeListener(new FilterSeekListener(MainActivity.this));

        SharedPreferences prefs = getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE);
        // The launch count rises on every onCreate and is committed at once. A count of 1 marks
        // the first launch in onResume.
        openTimeCount = prefs.getInt("opentimecount", 0);
        openTimeCount ++;
        SharedPreferences.Editor editor = getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).edit();
        editor.putInt("opentimecount", openTimeCount);
        editor.commit();

        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Custom_Settings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        //Check UUID, if not contain, write it
        String idString = getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).getString("uuid", "");
        // The uuid is written only when none is stored, as the current time in milliseconds in
        // decimal.
        if (idString.length() == 0) {
            idString = String.valueOf(System.currentTimeMillis());
            editor = getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).edit();
            editor.putString("uuid", idString);
            editor.commit();
        }
    }

    @Override
    public void onDestroy(){
        // serviceStarted is set where bindService is called; the binding stays registered until
        // unbound, even before a connection arrives or after the service disconnected.
        if (serviceStarted) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Prevents a second start and bind when the activity resumes again.
        if(serviceStarted){
            return;
        }
        if(hasOverlayPermission()){
            Intent filterServiceIntent = new Intent(this, FilterService.class);
            // Only on the first launch is the service asked to switch on at start.
            if (openTimeCount == 1) {
                filterServiceIntent.putExtra("turn_on", true);
            }
            serviceStarted = true;
            // The service is started as well as bound, so it keeps running after onDestroy
            // unbinds.
            startService(filterServiceIntent);
            bindService(new Intent(this, FilterService.class), serviceConnection, BIND_AUTO_CREATE);
        }else{
            // Without permission a dialog is shown. Both of its buttons finish this activity.
            createPermissionDialog().show();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }


    public AlertDialog createPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be cancelled, so the user must choose one of its two buttons.
        builder.setMessage(getResources().getString(R.string.permission_dialog))
                .setCancelable(false)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From Android M, overlays need the per-app overlay setting. Earlier
                        // versions get the general settings screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            MainActivity.this.startActivityForResult(intent, 1234);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            MainActivity.this.startActivity(intent);
                        }
                        dialog.cancel();
                        finish();
                    }
                });
        return builder.create();
    }

    public final boolean hasOverlayPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From Android M, canDrawOverlays decides. Earlier versions check the
            // SYSTEM_ALERT_WINDOW grant instead.
            return Settings.canDrawOverlays(this);
        }
        return this.checkCallingOrSelfPermission(
                Manifest.permission.SYSTEM_ALERT_WINDOW
        ) == PackageManager.PERMISSION_GRANTED;
    }
}
