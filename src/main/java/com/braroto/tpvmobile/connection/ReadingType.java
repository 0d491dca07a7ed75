/*
 * Enumerates reading types as plain constants with no attached behavior.
 */
package com.braroto.tpvmobile.connection;

public enum ReadingType  {
    MAGSTRIPE,
    MANUAL,
    CHIP,
    CONTACTLESS_EMV,
    CONTACTLESS_CHIP,
    CONTACTLESS_MAGSTRIPE,
    CONTACTLESS_NFC,
    NONE,
    EMV,
    MOBILE_EMV,
    MOBILE_MAGSTRIPE,
    FALLBACK

}
