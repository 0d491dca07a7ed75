/*
 * Unit of work returning a Response, run by Device.send through sendCommand.
 */
package com.braroto.tpvmobile;

public interface ICommand {

    Response execute();
}
