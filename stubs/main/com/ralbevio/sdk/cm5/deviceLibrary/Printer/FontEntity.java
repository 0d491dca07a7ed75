// Stand-in for the CM5 terminal's printer SDK (com.ralbevio.sdk.cm5.deviceLibrary), not available here.
package com.ralbevio.sdk.cm5.deviceLibrary.Printer;

public class FontEntity {

    private final DotMatrixFontEnum font;

    public FontEntity(DotMatrixFontEnum font) {
        this.font = font;
    }

    public DotMatrixFontEnum getFont() {
        return font;
    }
}
