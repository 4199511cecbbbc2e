/*
 * Abstract base for this server's device controllers; it adds only a constructor to
 * ControllerDevice.
 */
package art.servers.rtzserver.controller;

import art.library.model.devices.Device;
import art.servers.controller.ControllerDevice;

/**
 * Controlador base del servidor RTZ
 */
public abstract class Controller extends ControllerDevice {

	public Controller(Device device) {
		super(device);
	}
}
