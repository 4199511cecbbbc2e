package art.library.model.devices;

/**
 * Dispositivo base del modelo
 */
public class Device {

	public DeviceInformation information;

	public String getIdentifier() {
		return information.identifier;
	}

	public DeviceInformation getDeviceInformation() {
		return information;
	}

	/**
	 * Pone el campo de alarma de ese nombre en las alarmas del dispositivo
	 */
	public void setAlarm(String name, long timestamp) {
		try {
			Object alarms = getClass().getField("alarms").get(this);
			alarms.getClass().getField(name).setLong(alarms, timestamp);
		} catch (ReflectiveOperationException | NullPointerException ex) {
		}
	}

	/**
	 * Activa (conservando un inicio anterior) o desactiva la alarma de ese nombre
	 */
	public void setAlarm(String name, boolean value) {
		long timestamp = 0;
		if (value) {
			try {
				Object alarms = getClass().getField("alarms").get(this);
				timestamp = alarms.getClass().getField(name).getLong(alarms);
			} catch (ReflectiveOperationException | NullPointerException ex) {
			}
			if (timestamp == 0) timestamp = System.currentTimeMillis();
		}
		setAlarm(name, timestamp);
	}
}
