/*
 * Realtime section, holding the RTZ32 realtime data plus the time of its last update, which is set
 * through a plain setter.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.realtime.RTZ32_Realtime;

public class RTZ32_ControllerRealtime {

	public RTZ32_Realtime rtz32;
	public long lastTimestampUpdate;

	public void setLastTimestampUpdate(long timestamp) {
		lastTimestampUpdate = timestamp;
	}
}
