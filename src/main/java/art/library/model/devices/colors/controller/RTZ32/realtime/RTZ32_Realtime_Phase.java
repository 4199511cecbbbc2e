/*
 * Holds the current phase number, type and flags, with the time this state was last updated.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

public class RTZ32_Realtime_Phase {

	public long lastTimestampUpdate;
	public int phaseNumber;
	public boolean variable;
	public boolean waitAlgorithm;
	public boolean cancellation;
	public boolean correlation;
	public int phaseType;
	public boolean retractable;
}
