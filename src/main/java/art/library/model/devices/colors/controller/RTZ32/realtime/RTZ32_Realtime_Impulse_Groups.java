/*
 * Snapshot of every group's color at one timestamp, with both cycle counters; the array has one
 * slot per possible group.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

import art.library.model.devices.colors.controller.RTZ32.configuration.constants.RTZ32_Constants;

/**
 * Colores de los grupos en un segundo
 */
public class RTZ32_Realtime_Impulse_Groups {

	public long timestamp;
	public int[] colors = new int[RTZ32_Constants.MAXIMUM_NUMBER_GROUPS];
	public int cycle;
	public int cycleReal;
}
