// Stand-in for the CM5 terminal's printer SDK (com.ralbevio.sdk.cm5.deviceLibrary), not available here.
package com.ralbevio.sdk.cm5.deviceLibrary.Printer;

public enum DotMatrixFontEnum {
    Serif_12X24(24);

    private final int height;

    DotMatrixFontEnum(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
