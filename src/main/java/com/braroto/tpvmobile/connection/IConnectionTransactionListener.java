/*
 * Callbacks for a connection operation: two forms of error, a completion, and the count reported
 * after a parameter update.
 */
package com.braroto.tpvmobile.connection;

import com.braroto.tpvmobile.error.UnableToConnect;

public interface IConnectionTransactionListener {
    void error(UnableToConnect err);
    void error(TransactionResult err);
    void complete(TransactionResult result);
    void paramsUpdated(int nParams);
}
