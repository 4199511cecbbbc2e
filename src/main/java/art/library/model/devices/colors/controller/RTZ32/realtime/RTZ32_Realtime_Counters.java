/*
 * Holds two cycle counters and the time they were last updated.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

public class RTZ32_Realtime_Counters {

	public long lastTimestampUpdate;
	public int cycle;
	public int cycleReal;
}
