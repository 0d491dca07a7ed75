/*
 * Declares an empty class with no fields or methods.
 */
package com.braroto.tpvmobile.connection;

public class LogInfo {
}
