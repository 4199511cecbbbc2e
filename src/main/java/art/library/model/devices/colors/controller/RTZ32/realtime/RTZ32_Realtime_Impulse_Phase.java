/*
 * Records one phase change at a timestamp: phase number and type, its flags, and both cycle
 * counters at that moment.
 */
package art.library.model.devices.colors.controller.RTZ32.realtime;

/**
 * Un cambio de fase
 */
public class RTZ32_Realtime_Impulse_Phase {

	public long timestamp;
	public int cycle;
	public int cycleReal;
	public int phaseNumber;
	public boolean variable;
	public boolean waitAlgorithm;
	public boolean cancellation;
	public boolean correlation;
	public int phaseType;
	public boolean retractable;
}
