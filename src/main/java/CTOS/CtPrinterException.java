package CTOS;

/**
 * Error returned by the printer service (a code other than 0).
 */
public class CtPrinterException extends Exception {

    private final int code;

    public CtPrinterException(int code) {
        super("Printer error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
