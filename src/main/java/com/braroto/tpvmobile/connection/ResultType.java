/*
 * Two outcome constants, ACCEPTED and DENIED, with no behavior.
 */
package com.braroto.tpvmobile.connection;

public enum ResultType {
    ACCEPTED,
    DENIED
}
