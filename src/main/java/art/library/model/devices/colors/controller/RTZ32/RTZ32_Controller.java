/*
 * RTZ32 controller model built on Device, holding four public sections (status, alarms, realtime
 * data and configuration). Each getter returns the live field, not a copy.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.Device;

/**
 * Controlador RTZ32 del modelo
 */
public class RTZ32_Controller extends Device {

	public RTZ32_ControllerStatus status;
	/**
	 * This field has to stay public and keep the name alarms, because Device.setAlarm finds it by
	 * reflection and then sets its long fields by name, such as alarm_offline. Fields nested
	 * inside rtz32 are out of that lookup's reach.
	 */
	public RTZ32_ControllerAlarms alarms;
	public RTZ32_ControllerRealtime realtime;
	public RTZ32_ControllerConfiguration configuration;

	public RTZ32_ControllerStatus getDeviceStatus() {
		return status;
	}

	public RTZ32_ControllerAlarms getDeviceAlarms() {
		return alarms;
	}

	public RTZ32_ControllerRealtime getDeviceRealtime() {
		return realtime;
	}

	public RTZ32_ControllerConfiguration getDeviceConfiguration() {
		return configuration;
	}
}
