/*
 * Holds the current plan number and its offset.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

public class RTZ32_Status_Plan {

	public int number;
	public int offset;
}
