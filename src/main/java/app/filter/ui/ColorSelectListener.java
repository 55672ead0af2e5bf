/*
 * Handles picks on the colour spinner of Custom_Settings. Index 3 opens ColorPickerDialog seeded
 * with the saved colour. Any other index does three things: it writes ThemeColors.colors[position]
 * into the static FilterService.colorHex, it turns on and repaints the bound filter when a binder
 * exists, and it saves both the index and the hex. Without a binder only the static and the
 * preferences change.
 */
package app.filter.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import dev.technologies.eye.protection.ColorDialogCallback;
import dev.technologies.eye.protection.Custom_Settings;
import dev.technologies.eye.protection.FilterService;

/**
 * Colour choice on Custom_Settings: a preset recolours the bound filter and is saved; the last
 * entry opens ColorPickerDialog on the saved colour.
 */
public class ColorSelectListener implements AdapterView.OnItemSelectedListener {

    public final Custom_Settings settings;

    public ColorSelectListener(Custom_Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences prefs = settings.getSharedPreferences("MY_SETTING", Context.MODE_PRIVATE);
        if (position == 3) {
            // The saved string has no '#', so one is prefixed for parseColor; with nothing saved
            // the first preset is used.
            int color = Color.parseColor("#" + prefs.getString("colorstring", ThemeColors.colors[0]));
            new ColorPickerDialog(settings, color, new ColorDialogCallback(this)).show();
            return;
        }
        FilterService.colorHex = ThemeColors.colors[position];
        if (settings.serviceBinder != null) {
            FilterService service = settings.serviceBinder.getService();
            // Switching on first makes toggle run prepareOverlay, so overlayView exists before
            // applyColor paints it.
            if (!FilterService.filterActive)
                service.toggle();
            service.applyColor();
        }
        prefs.edit().putInt("colorindex", position).putString("colorstring", ThemeColors.colors[position]).commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
