/*
 * Broadcast receiver that acts on the running FilterService through its static instance and does
 * nothing when none exists. One action toggles the filter. The other steps the saved 0–200
 * intensity up or down by ten percent, according to an "add" or "minus" string extra. After a step
 * it saves the value, sets the service's two-digit hex intensity and switches the filter on if
 * needed. It then reapplies the color, sends the new percent and intensity to the client messenger
 * and refreshes the notification.
 */
package dev.technologies.eye.protection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import app.filter.common.SeekBarProgress;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        FilterService reference = FilterService.instance;
        if (intent.getAction().equals("ACTION_SWTICH_FILTER")) {
            if (reference == null)
                return;
            reference.toggle();
            return;
        }
        if (intent.getAction().equals("ADJUST_INTENSITY")) {

            Bundle extras = intent.getExtras();
            if (extras == null)
                return;
            if (!extras.containsKey("intensity"))
                return;
            if (reference == null)
                return;
            String intensityAdjust = extras.getString("intensity");
            if (intensityAdjust.equals("add")) {
                int intensity = SeekBarProgress.load(reference);
                // Percent uses integer division on the 0–200 scale, so intensity 130 gives 65.
                int percent = 100 * intensity / 200;

                // Moves up to the next multiple of ten (60 to 70, 65 to 70) and leaves 100
                // unchanged.
                if (percent % 10 == 0 && percent < 100)
                    percent += 10;
                else if (percent < 100)
                    percent = (percent + 10) - (percent % 10);
                // Back to the 0–200 scale, so 70 percent gives 140.
                intensity = percent * 200 / 100;
                SeekBarProgress.commit(reference, intensity);
                String intensityHex = Integer.toString(intensity, 16);
                // Pads to two hex digits: 0 gives "00", 140 gives "8c" and 200 gives "c8".
                FilterService.intensityHex = intensityHex.length() == 1 ? "0" + intensityHex : intensityHex;
                if (!FilterService.filterActive)
                    reference.toggle();
                reference.applyColor();

                Message response = Message.obtain(null, 3);
                Bundle bundle = new Bundle();
                bundle.putInt("percent", percent);
                bundle.putInt("intensity", intensity);
                response.setData(bundle);
                try {
                    // A failed send is ignored so the notification still updates.
                    reference.clientMessenger.send(response);
                } catch (Exception ex) { }
                reference.updateNotification();
            } else if (intensityAdjust.equals("minus")) {
                int intensity = SeekBarProgress.load(reference);
                int percent = 100 * intensity / 200;

                // Moves down to the previous multiple of ten (65 to 60, 60 to 50) and leaves 0
                // unchanged.
                if (percent % 10 == 0 && percent > 0)
                    percent -= 10;
                else if (percent > 0)
                    percent = percent - (percent % 10);
                // 60 percent gives intensity 120, which is "78" in hex.
                intensity = percent * 200 / 100;
                SeekBarProgress.commit(reference, intensity);
                String intensityHex = Integer.toString(intensity, 16);
                FilterService.intensityHex = intensityHex.length() == 1 ? "0" + intensityHex : intensityHex;
                if (!FilterService.filterActive)
                    reference.toggle();
                reference.applyColor();

                Message response = Message.obtain(null, 3);
                Bundle bundle = new Bundle();
                bundle.putInt("percent", percent);
                bundle.putInt("intensity", intensity);
                response.setData(bundle);
                try {
                    reference.clientMessenger.send(response);
                } catch (Exception ex) { }
                reference.updateNotification();
            }
        }

    }
}
