/*
 * A no-argument action with no result, usable as a lambda target.
 */
package com.braroto.tpvmobile.models;

public interface Callback {

    void execute();
}
