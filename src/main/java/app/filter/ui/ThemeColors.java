/*
 * Holds a fixed table of four six-digit hex color strings.
 */
package app.filter.ui;

public class ThemeColors {
    public static final String[] colors = {
            "000000", "FFFA86",
            "FFC800", "000000"
    };
}
