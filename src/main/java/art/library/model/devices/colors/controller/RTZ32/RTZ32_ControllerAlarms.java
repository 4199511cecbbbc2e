/*
 * Alarm section, made up of the RTZ32 alarm set plus an offline timestamp that Device.setAlarm can
 * reach by name.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.alarms.RTZ32_Alarms;

public class RTZ32_ControllerAlarms {

	public RTZ32_Alarms rtz32;
	public long alarm_offline;
}
