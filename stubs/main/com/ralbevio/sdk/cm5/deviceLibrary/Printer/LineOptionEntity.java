// Stand-in for the CM5 terminal's printer SDK (com.ralbevio.sdk.cm5.deviceLibrary), not available here.
package com.ralbevio.sdk.cm5.deviceLibrary.Printer;

public class LineOptionEntity {

    private boolean bold;

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }
}
