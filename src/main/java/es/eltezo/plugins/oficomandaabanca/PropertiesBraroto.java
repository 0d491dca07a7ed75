/*
 * Constants for device selection: an integer result code of 1, plus two string keys for the device
 * address and the device name.
 */
package es.eltezo.plugins.oficomandaabanca;

/**
 * Constantes del dispositivo Braroto
 */
public class PropertiesBraroto {

	public static final int DEVICE_NAME_RESULT = 1;
	public static final String DEVICE_ADDRESS = "es.eltezo.oficomanda.activities.DEVICE_ADDRESS_RESULT";
	public static final String DEVICE_NAME = "es.eltezo.oficomanda.activities.DEVICE_NAME_RESULT";
}
