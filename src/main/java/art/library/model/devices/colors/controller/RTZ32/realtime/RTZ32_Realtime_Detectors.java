/*
 * Holds a list of detector readings with their last update time.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import java.util.List;

public class RTZ32_Realtime_Detectors {

	public long lastTimestampUpdate;
	public List<RTZ32_Realtime_Detector> detectors;
}
