package art.servers;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Modelo de dispositivos del servidor
 */
public class Model {

	private List<Device> ldevice = new ArrayList<>();

	public synchronized void addDevice(Device device) {
		ldevice.add(device);
	}

	public synchronized boolean existsDevice(String identifier) {
		return getDevice(identifier) != null;
	}

	public synchronized Device getDevice(String identifier) {
		for (Device device : ldevice) {
			if (device.getIdentifier().equals(identifier)) return device;
		}
		return null;
	}

	/**
	 * Copia estado, alarmas y configuración (nunca información ni realtime, que comparte el talker)
	 */
	public synchronized void updateDevice(Device device, Device newDevice) {
		try {
			for (String field : new String[] {"status", "alarms", "configuration"}) {
				device.getClass().getField(field).set(device, newDevice.getClass().getField(field).get(newDevice));
			}
		} catch (ReflectiveOperationException ex) {
		}
	}

	/**
	 * @return los dispositivos en JSON, leídos de una vez
	 */
	public synchronized String serializeDevices() throws Exception {
		return Serialization.serialize(ldevice);
	}
}
