/*
 * Receives the CardConnection that Device.connect builds on a background thread.
 */
package com.braroto.tpvmobile;

import com.braroto.tpvmobile.connection.CardConnection;

public interface IConnectionListener {

    void complete(CardConnection connection);
}
