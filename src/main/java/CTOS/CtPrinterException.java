package CTOS;

/**
 * Error devuelto por el servicio de impresora (codigo distinto de 0).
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
