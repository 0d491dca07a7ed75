package com.braroto.tpvmobile.connection;

/**
 * Three signature choices, merchant, client or none, with no behavior.
 */
public enum SignatureType {
    REQUEST_SIGNATURE_MERCHANT,
    REQUEST_SIGNATURE_CLIENT,
    NO_SIGNATURE

}
