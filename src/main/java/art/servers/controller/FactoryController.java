/*
 * Abstract factory that creates a controller for a device and removes one.
 */
package art.servers.controller;

import art.library.model.devices.Device;

public abstract class FactoryController {

	public abstract ControllerDevice addController(Device device);

	public abstract void removeController(ControllerDevice controller);
}
