/*
 * Status section of the controller, wrapping the RTZ32 status object.
 */
package art.library.model.devices.colors.controller.RTZ32;

import art.library.model.devices.colors.controller.RTZ32.status.RTZ32_Status;

public class RTZ32_ControllerStatus {

	public RTZ32_Status rtz32;
}
