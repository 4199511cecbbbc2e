/*
 * Record of one command on a device, holding the device, user, action text and a creation time in
 * epoch milliseconds.
 */
package art.library.model.devices;

/**
 * Un comando ejecutado sobre un dispositivo
 */
public class DeviceAction {

	public String device;
	public String username;
	public long timestamp;
	public String action;

	/**
	 * This no-argument form lets the JSON mapper build instances, and every field keeps its
	 * default value.
	 */
	public DeviceAction() {
	}

	public DeviceAction(String device, String username, String action) {
		this.device = device;
		this.username = username;
		this.timestamp = System.currentTimeMillis();
		this.action = action;
	}
}
