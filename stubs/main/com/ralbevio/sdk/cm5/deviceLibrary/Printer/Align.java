// Stand-in for the CM5 terminal's printer SDK (com.ralbevio.sdk.cm5.deviceLibrary), not available here.
package com.ralbevio.sdk.cm5.deviceLibrary.Printer;

public enum Align {
    LEFT, CENTER, RIGHT
}
