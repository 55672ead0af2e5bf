/*
 * Alert dialog that shows a ColorWheelView, starting from the given color, and handles its two
 * buttons. OK turns the wheel's color into a six-digit lowercase hex string and sets it as
 * FilterService's static color. If the settings activity has a bound service, OK also switches the
 * filter on when it is off and reapplies the color. It then saves the choice to the MY_SETTING
 * preferences. CANCEL only dismisses. The listener passed in must be a ColorDialogCallback, since
 * OK casts it and reaches the service binder through its owner's settings.
 */
package app.filter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import dev.technologies.eye.protection.ColorDialogCallback;
import dev.technologies.eye.protection.FilterService;

public class ColorPickerDialog extends AlertDialog {

    public interface ColorPickerListener {
    }

    public final ColorPickerListener listener;
    public ColorWheelView colorWheel;

    /**
     * One handler serves both buttons and tells them apart by the which code. Neither branch needs
     * to close the dialog itself, because AlertDialog buttons dismiss it after the listener
     * returns.
     */
    public DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case BUTTON_POSITIVE:
                    int color = colorWheel.getColor();
                    ColorDialogCallback callback = (ColorDialogCallback) listener;
                    // Masking with 0xFFFFFF drops alpha, and toHexString drops leading zeros, so
                    // short results are left-padded: 0xFF0000FF gives "ff", then "0000ff".
                    String colorHex = Integer.toHexString(color & 0xFFFFFF);
                    if (colorHex.length() > 6){
                        colorHex = colorHex.substring(colorHex.length() - 6);
                    }
                    else if (colorHex.length() < 6) {
                        while (colorHex.length() < 6) {
                            colorHex = "0" + colorHex;
                        }
                    }
                    FilterService.LocalBinder serviceBinder = callback.owner.settings.serviceBinder;
                    // With no bound service, the hex string is still saved below, though no
                    // running filter is updated.
                    if (serviceBinder != null) {
                        FilterService service = serviceBinder.getService();
                        FilterService.colorHex = colorHex;
                        // The filter is switched on before applyColor, so choosing a color always
                        // leaves the filter visible.
                        if (!FilterService.filterActive)
                            service.toggle();
                        service.applyColor();
                    }

                    // Save the chosen color
                    SharedPreferences.Editor editor = callback.owner.settings.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).edit();
                    // Index 3 is saved next to the hex string. commit writes each edit
                    // synchronously before the handler returns.
                    editor.putInt("colorindex", 3);
                    editor.commit();
                    editor = callback.owner.settings.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE).edit();
                    editor.putString("colorstring", colorHex);
                    editor.commit();

                    break;

                case BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    public ColorPickerDialog(Context context, int color, ColorPickerListener listener) {
        super(context);
        this.listener = listener;

        // The wheel fills a match-parent RelativeLayout centred in it, and its onMeasure shrinks
        // it to a square.
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        colorWheel = new ColorWheelView(context);
        colorWheel.setColor(color);
        layout.addView(colorWheel, lp);

        setButton(BUTTON_POSITIVE, "OK", buttonListener);
        setButton(BUTTON_NEGATIVE, "CANCEL", buttonListener);
        setView(layout);
    }
}
