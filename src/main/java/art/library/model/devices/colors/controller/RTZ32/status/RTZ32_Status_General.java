/*
 * Flat snapshot of the controller's general status: state, control and synchronism codes,
 * operating-mode flags, message failure, trolley demands and flashing value.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

public class RTZ32_Status_General {

	public int state;
	public boolean emergency;
	public int control;
	public int synchronismType;
	public int synchronismState;
	public boolean semiactuated;
	public boolean actuated;
	public boolean slave;
	public boolean master;
	public boolean microregulated;
	public boolean tmaxfases;
	public boolean saturation;
	public boolean trolleyAlgorithm;
	public boolean messageFailure;
	public int trolleyDemands;
	public int flashing;
}
