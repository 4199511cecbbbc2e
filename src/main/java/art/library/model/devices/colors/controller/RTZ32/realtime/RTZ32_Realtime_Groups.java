/*
 * Holds one color value per group, sized to the maximum group count, plus its update time.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;

public class RTZ32_Realtime_Groups {

	public long lastTimestampUpdate;
	public int[] colors = new int[RTZ32_Constants.MAXIMUM_NUMBER_GROUPS];
}
