package com.braroto.tpvmobile.service;

import android.view.View;

import com.braroto.tpvmobile.connection.IConnectionTransactionListener;
import com.braroto.tpvmobile.connection.TransactionResult;
import com.braroto.tpvmobile.connection.operation.ConnectionOperation;
import com.braroto.tpvmobile.screen.SendingTransactionView;

/**
 * Datos de la operacion en curso que se pasan de una pantalla a otra.
 */
public class StackService {

    private static StackService instance;

    private DataForSendingConnection dataForSendingConnection;
    private DataForSendingConnectionRedirect dataForSendingConnectionRedirect;

    public static synchronized StackService getInstance() {
        if (instance == null) {
            instance = new StackService();
        }
        return instance;
    }

    private StackService() {
    }

    public DataForSendingConnection getDataForSendingConnection() {
        return dataForSendingConnection;
    }

    public void setDataForSendingConnection(DataForSendingConnection dataForSendingConnection) {
        this.dataForSendingConnection = dataForSendingConnection;
    }

    public DataForSendingConnectionRedirect getDataForSendingConnectionRedirect() {
        return dataForSendingConnectionRedirect;
    }

    public void setDataForSendingConnectionRedirect(DataForSendingConnectionRedirect dataForSendingConnectionRedirect) {
        this.dataForSendingConnectionRedirect = dataForSendingConnectionRedirect;
    }

    public interface OnTransactionActionClick {
        void process(View view, TransactionResult transactionResult);
    }

    public static class DataForSendingConnection {
        private final ISelectionDevice selectionDevice;
        private final SendingTransactionView sendingTransaction;
        private final ConnectionOperation operation;
        private final IConnectionTransactionListener listener;

        public DataForSendingConnection(ISelectionDevice selectionDevice, SendingTransactionView sendingTransaction,
                                        ConnectionOperation operation, IConnectionTransactionListener listener) {
            this.selectionDevice = selectionDevice;
            this.sendingTransaction = sendingTransaction;
            this.operation = operation;
            this.listener = listener;
        }

        public ISelectionDevice getSelectionDevice() {
            return selectionDevice;
        }

        public SendingTransactionView getSendingTransaction() {
            return sendingTransaction;
        }

        public ConnectionOperation getOperation() {
            return operation;
        }

        public IConnectionTransactionListener getListener() {
            return listener;
        }
    }

    public static class DataForSendingConnectionRedirect extends DataForSendingConnection {
        private final Class<?> redirect;
        private final OnTransactionActionClick sendEmaiClickListener;
        private final View.OnClickListener closeListener;

        public DataForSendingConnectionRedirect(ISelectionDevice selectionDevice, SendingTransactionView sendingTransaction,
                                                ConnectionOperation operation, IConnectionTransactionListener listener,
                                                Class<?> redirect, OnTransactionActionClick sendEmaiClickListener,
                                                View.OnClickListener closeListener) {
            super(selectionDevice, sendingTransaction, operation, listener);
            this.redirect = redirect;
            this.sendEmaiClickListener = sendEmaiClickListener;
            this.closeListener = closeListener;
        }

        public Class<?> getRedirect() {
            return redirect;
        }

        public OnTransactionActionClick getSendEmaiClickListener() {
            return sendEmaiClickListener;
        }

        public View.OnClickListener getCloseListener() {
            return closeListener;
        }
    }
}
