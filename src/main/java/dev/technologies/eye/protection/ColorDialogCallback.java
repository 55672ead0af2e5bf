package dev.technologies.eye.protection;

import app.filter.ui.ColorPickerDialog;
import app.filter.ui.ColorSelectListener;

/**
 * Handed to ColorPickerDialog, which reaches the settings screen through its owner.
 */
public class ColorDialogCallback implements ColorPickerDialog.ColorPickerListener {

    public final ColorSelectListener owner;

    public ColorDialogCallback(ColorSelectListener owner) {
        this.owner = owner;
    }
}
