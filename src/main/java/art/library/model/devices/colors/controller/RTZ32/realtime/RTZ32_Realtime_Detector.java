/*
 * Holds one detector's number with its intensity and occupancy readings.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

public class RTZ32_Realtime_Detector {

	public int number;
	public int intensity;
	public double occupancy;
}
