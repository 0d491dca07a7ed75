/*
 * Pays a receipt by passing the fields of a Receipt model to the DLL's receipt-payment call, then
 * forwards the response to finish. The amount goes through currency and the receipt date through
 * formatReceipt as eight digits. getIdTypeDocument reduces the document type to one letter; the
 * other fields are passed as given. After wrapping, format puts the receipt's decimal amount on
 * the result.
 */
package com.braroto.tpvmobile.connection.operation;

import android.app.Activity;

import com.braroto.tpvmobile.CommandResponse;
import com.braroto.tpvmobile.connection.CardConnection;
import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.connection.operation.model.DocumentType;
import com.braroto.tpvmobile.connection.operation.model.Receipt;
import com.braroto.tpvmobile.devices.IDeviceListener;
import com.braroto.tpvmobile.dll.AccesoDLL;
import com.braroto.tpvmobile.dll.IAccesoDLL;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CollectReceipt extends ConnectionOperation {

    private final IAccesoDLL accesoDLL;
    private final Receipt receipt;

    public CollectReceipt(Activity activity, Receipt receipt) {
        super(activity);
        this.accesoDLL = new AccesoDLL();
        this.receipt = receipt;
    }

    @Override
    public IDeviceListener.EventType eventType() {
        return IDeviceListener.EventType.RECEIPT;
    }

    @Override
    public void execute(final CardConnection connection, IConnectionTransactionListener listener) throws IOException {
        // The arguments are positional and follow the DLL method's parameter order, so reordering
        // them sends fields to the wrong parameters.
        final CommandResponse response = connection.send(
            () -> new CommandResponse(this.accesoDLL.pagoDeRecibosDLL(
                   currency(this.receipt.getAmount()),
                   this.receipt.getTransmitterNumber(),
                   this.receipt.getTransmitterSuffix(),
                   this.receipt.getPaymentIdentifier(),
                   this.receipt.getPaymentReference(),
                   this.receipt.getVoucherNumber(),
                   formatReceipt(this.receipt.getReceiptDate()),
                   this.receipt.getDocumentCode(),
                   this.receipt.getExpedientNumber(),
                   this.receipt.getEspecificData(),
                   this.receipt.getMode(),
                   getIdTypeDocument()))
        );

        super.finish(response, listener);
    }

    /**
     * Uses a four-digit year, unlike the base class's six-digit format(Date). A null date yields
     * an empty string rather than an exception.
     */
    private String formatReceipt(Date receiptDate) {

        String receiptDateString = "";

        if (receiptDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()); // DDMMYYYY

            receiptDateString = dateFormat.format(receiptDate);
        }

        return receiptDateString;
    }

    @Override
    protected TransactionResult format(TransactionResult result) {
        result.setAmount(this.receipt.getAmount());
        return result;
    }
    /**
     * Maps the document type to one letter: DNI 'D', NIE 'E', NIF 'N', PASSPORT 'P', FOREIGN 'X'.
     * A null type or any other enum constant falls back to 'C'.
     */
    private char getIdTypeDocument() {

        char idDocument = 'C';

        DocumentType documentType = receipt.getDocumentType();

        // This check is required because a switch on a null enum reference throws
        // NullPointerException.
        if (documentType != null) {

            switch (receipt.getDocumentType()) {
                case DNI:
                    idDocument = 'D';
                    break;
                case NIE:
                    idDocument = 'E';
                    break;
                case NIF:
                    idDocument = 'N';
                    break;
                case PASSPORT:
                    idDocument = 'P';
                    break;
                case FOREIGN:
                    idDocument = 'X';
                    break;
                default : break;
            }
        }

        return idDocument;
    }
}
