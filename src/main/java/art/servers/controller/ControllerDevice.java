/*
 * Base for a thread that manages one device. It keeps the device for lookups by identifier and
 * leaves command handling, which returns the resulting actions, to subclasses.
 */
package art.servers.controller;

import art.library.interop.InteropParameters;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;

/**
 * Hilo que gestiona un dispositivo
 */
public abstract class ControllerDevice extends Thread {

	protected Device device = null;

	// fin del bucle principal
	public boolean exit = false;

	public ControllerDevice(Device device) {
		this.device = device;
	}

	public Device getDevice() {
		return device;
	}

	public abstract DeviceAction[] sendCommands(InteropParameters parameters) throws Exception;
}
